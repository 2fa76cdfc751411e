/*
 * Shows the movies split into two fixed groups, works and courseware, with one group per row and a
 * horizontal strip of movie images in each. updateData copies the movies and rebuilds both groups.
 * bindView then reads the group at the given position, sets its title, gives the strip a new
 * MovieImageAdapter and wires the more link to the presenter. Because of this, bindView needs
 * updateData to have run first.
 */
package com.solmedex.rrcc.mymovie.viewholder;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.solmedex.omsdk.db.model.MovieGroupModel;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.views.ListDividerDecoration;
import com.solmedex.rrcc.R;
import com.solmedex.rrcc.mymovie.MovieContentAdapter;
import com.solmedex.rrcc.mymovie.MovieImageAdapter;
import com.solmedex.rrcc.mymovie.presenter.MyMoviePresenter;

import java.util.ArrayList;
import java.util.List;

public class MovieGroupViewHolder extends BaseMovieViewHolder {

    /**
     * Private copy of the last list given to updateData. The constructor's movies argument is not
     * used.
     */
    List<MovieModel> movies;
    /**
     * After updateData this holds two groups, works at index 0 and courseware at index 1, so a
     * valid bind position is 0 or 1.
     */
    List<MovieGroupModel> groups;
    MyMoviePresenter presenter;
    MovieActionListener listener;
    Context context;

    public MovieGroupViewHolder(Context context, View itemView, MyMoviePresenter presenter, MovieActionListener listener, List<MovieModel> movies, MovieContentAdapter.OnMovieClickListener onMovieClickListener) {
        super(context, itemView, presenter, listener, movies, onMovieClickListener);
        this.presenter = presenter;
        this.listener = listener;
        this.context = context;
        movieIcon1 = itemView.findViewById(R.id.iv_movie_1);
        movieIcon2 = itemView.findViewById(R.id.iv_movie_2);
        movieIcon3 = itemView.findViewById(R.id.iv_movie_3);
        groupNameText = itemView.findViewById(R.id.tv_name_group);
        moreText = itemView.findViewById(R.id.tv_more);

        childRecycler = itemView.findViewById(R.id.rv_movie_child);
        LinearLayoutManager childLayoutManger =new LinearLayoutManager(context);
        childLayoutManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        childRecycler.setLayoutManager(childLayoutManger);
        // Spacing between images comes from a drawable divider set for the horizontal direction.
        ListDividerDecoration divider= new ListDividerDecoration(context, LinearLayoutManager.HORIZONTAL, context.getResources().getDrawable(R.drawable.divider_bg_10_vertical));
        childRecycler.addItemDecoration(divider);
        this.movies = new ArrayList<>();
        this.groups = new ArrayList<>();
    }


    @Override
    public void updateData(List<MovieModel> movies) {
        this.movies.clear();
        this.movies.addAll(movies);
        /**
         * 构建group
         */
        groups.clear();
        // Both groups are rebuilt from scratch on each call, so repeated calls do not stack old
        // movies.
        MovieGroupModel groupCourse = new MovieGroupModel();
        MovieGroupModel groupWorks = new MovieGroupModel();
        groupWorks.setTypeGroup(0);////0行是放我的
        groupCourse.setTypeGroup(1);////1是放课件的
        List<MovieModel> listCourse = new ArrayList<>();
        List<MovieModel> listWork = new ArrayList<>();
        for(int i = 0; i < this.movies.size(); i++){
            // Only type "courseware", in any letter case, is courseware. Every other type goes to
            // works, a null type included.
            if("courseware".equalsIgnoreCase(this.movies.get(i).getType())){
                listCourse.add(this.movies.get(i));
            }else {
                listWork.add(this.movies.get(i));
            }
        }
        groupCourse.setMovieList(listCourse);
        groupWorks.setMovieList(listWork);

        // Titles carry the group size: for example, three non-courseware movies give the works
        // title 我的作品(3).
        groupWorks.setNameGroup("我的作品(" + listWork.size() + ")");
        groupCourse.setNameGroup("我的课件("+ listCourse.size() + ")");

        // The order of adding fixes the row positions: bindView(0) shows works and bindView(1)
        // shows courseware.
        groups.add(groupWorks);
        groups.add(groupCourse);
    }

    @Override
    public void bindView(int position) {
        MovieGroupModel groupModel =groups.get(position);
        groupNameText.setText(groupModel.getNameGroup());
        // The adapter gets its own copy of the group's movies rather than the group's list object.
        List<MovieModel> moviesTMP  =new ArrayList<>();
        // When a group is empty the child list's adapter is cleared, so it shows no movies.
        if(groupModel.getMovieList()!= null && groupModel.getMovieList().size() > 0){
            moviesTMP.addAll(groupModel.getMovieList());
            MovieImageAdapter adapter = new MovieImageAdapter(context, moviesTMP, groups.get(position).getTypeGroup(), presenter);
            childRecycler.setAdapter(adapter);
        } else {
            childRecycler.setAdapter(null);
        }
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the group's type, 0 for works or 1 for courseware, so the presenter opens
                // the full list for that group.
                presenter.openMovieList(groups.get(position).getTypeGroup());
            }
        });
    }
}
