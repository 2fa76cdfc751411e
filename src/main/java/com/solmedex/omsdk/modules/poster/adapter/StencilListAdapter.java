/*
 * Builds the poster template home list: four fixed rows, where row 0 offers three blank templates
 * and rows 1 to 3 each show one category with three preview themes and a view-more link. The
 * constructor parses all twelve themes from asset folders once and keeps them in fields, and
 * binding only reads them. getItemViewType gives row 0 type 1 and the rest type 2, createHolder
 * inflates the matching layout and flags the holder, and bindHolder uses that flag to choose
 * between the blank-template branch and bindStencilHolder. Every tap ends in openTheme or
 * openStencil, which start PosterActivity with either a theme url or a category value.
 */
package com.solmedex.omsdk.modules.poster.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmedex.common.utils.ImageLoader;
import com.solmedex.omsdk.R;
import com.solmedex.omsdk.base.TalkingDataConstants;
import com.solmedex.omsdk.modules.poster.PosterActivity;
import com.jallefen.poster.PosterParser;
import com.jallefen.poster.model.EPosterStencil;
import com.jallefen.poster.model.PosterTheme;

import java.io.File;

public class StencilListAdapter extends RecyclerView.Adapter {

    /**
     * Used for theme parsing, image loading, analytics events and starting PosterActivity.
     */
    private Context context;
    /**
     * The three preview themes of row 3, parsed in the constructor.
     */
    private PosterTheme prosperityTheme;
    private PosterTheme democraticTheme;
    private PosterTheme civilizationTheme;

    /**
     * Blank templates for row 0; the analytics labels sent on their taps call them 16:9, 1:1 and
     * 9:16, in that order.
     */
    private PosterTheme emptyHTheme;
    private PosterTheme emptySTheme;
    private PosterTheme emptyTheme;
    //校园文化
    private PosterTheme laborGloriousTheme;
    private PosterTheme moralEduTheme;
    private PosterTheme vocationalEduTheme;
    //节日祝福
    private PosterTheme springFestTheme;
    private PosterTheme springFest3Theme;
    private PosterTheme springFest1Theme;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StencilListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Parses every theme eagerly, so building the adapter makes twelve PosterParser calls on the
     * calling thread before any row is shown. Each path is a folder under the app assets and ends
     * in a slash. Rows 1 to 3 read .name from their themes, so they rely on these results being
     * non-null.
     */
    public StencilListAdapter(Context context) {
        this.context = context;
        prosperityTheme = PosterParser.parsePosterTheme(context, "poster/prosperity/");
        democraticTheme = PosterParser.parsePosterTheme(context, "poster/democratic/");
        civilizationTheme = PosterParser.parsePosterTheme(context, "poster/civilization/");
        emptyHTheme = PosterParser.parsePosterTheme(context, "poster/empty_h/");
        emptySTheme = PosterParser.parsePosterTheme(context, "poster/empty_s/");
        emptyTheme = PosterParser.parsePosterTheme(context, "poster/empty/");
        laborGloriousTheme = PosterParser.parsePosterTheme(context, "poster/school/labor_glorious/");
        moralEduTheme = PosterParser.parsePosterTheme(context, "poster/school/m_moral_edu/");
        vocationalEduTheme = PosterParser.parsePosterTheme(context, "poster/school/cc_vocational_edu/");
        springFestTheme = PosterParser.parsePosterTheme(context, "poster/blessing/spring_fest/");
        springFest3Theme = PosterParser.parsePosterTheme(context, "poster/blessing/spring_fest_3/");
        springFest1Theme = PosterParser.parsePosterTheme(context, "poster/blessing/spring_fest_1/");
    }


    /**
     * viewType comes from getItemViewType: 1 inflates the blank-template layout and marks the
     * holder empty, and any other value inflates the category layout. The flag decides which view
     * fields the holder looks up and which bind branch runs later.
     */
    public StencilListViewHolder createHolder(ViewGroup parent, int viewType) {
        if (1 == viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_m_sten_list_empty, null);
            return new StencilListViewHolder(v, true);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_m_sten_list, null);
            return new StencilListViewHolder(v, false);
        }
    }


    /**
     * Fills a category holder for position 1, 2 or 3. Each branch sets the title, loads the images
     * of three themes, sets three names and installs the touch listeners and the view-more click,
     * so a holder recycled from another category row is fully overwritten. Any other position only
     * gets the two visibility resets below.
     */
    private void bindStencilHolder(StencilListViewHolder holder, int position) {
        // Set on every bind so the view-more link and the third item are visible however this
        // holder was used before.
        holder.viewMore.setVisibility(View.VISIBLE);
        holder.root.findViewById(R.id.ll_item_3).setVisibility(View.VISIBLE);
        // Row 3 is the socialist values category; view more opens EPosterStencil.socialism_value.
        if (position == 3) {
            holder.typeTitle.setText("社会主义价值观");

            // The order matters: theme arguments 1 to 3 feed slots 1 to 3, and the same order is
            // used below for the names and for the theme each slot's touch listener opens.
            loadThemeImages(holder.img1, holder.img2, holder.img3,
                    holder.thumbnail1, holder.thumbnail2, holder.thumbnail3,
                    holder.front1, holder.front2, holder.front3,
                    prosperityTheme, democraticTheme, civilizationTheme);

            holder.name1.setText(prosperityTheme.name);
            holder.name2.setText(democraticTheme.name);
            holder.name3.setText(civilizationTheme.name);
            holder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStencil(EPosterStencil.socialism_value);
                }
            });

            // Returning true for every event keeps the gesture on this view, so it receives the
            // ACTION_UP that opens the theme. ACTION_DOWN shows the press cover, ACTION_CANCEL
            // hides it without opening anything, and other actions such as moves leave the cover
            // as it is.
            holder.img1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover1.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover1.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(prosperityTheme);
                            holder.cover1.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.img2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover2.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover2.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(democraticTheme);
                            holder.cover2.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.img3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover3.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover3.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(civilizationTheme);
                            holder.cover3.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
        } else if (position == 2) {
            holder.typeTitle.setText("节日祝福");
            loadThemeImages(holder.img1, holder.img2, holder.img3,
                    holder.thumbnail1, holder.thumbnail2, holder.thumbnail3,
                    holder.front1, holder.front2, holder.front3,
                    springFestTheme, springFest3Theme, springFest1Theme);

            holder.name1.setText(springFestTheme.name);
            holder.name2.setText(springFest3Theme.name);
            holder.name3.setText(springFest1Theme.name);
            holder.img1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover1.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover1.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(springFestTheme);
                            holder.cover1.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.img2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover2.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover2.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(springFest3Theme);
                            holder.cover2.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.img3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover3.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover3.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(springFest1Theme);
                            holder.cover3.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStencil(EPosterStencil.blessing);
                }
            });
        } else if (position == 1) {
            // Row 1 is the campus culture category; view more opens EPosterStencil.school.
            holder.typeTitle.setText("校园文化");
            loadThemeImages(holder.img1, holder.img2, holder.img3,
                    holder.thumbnail1, holder.thumbnail2, holder.thumbnail3,
                    holder.front1, holder.front2, holder.front3,
                    laborGloriousTheme, moralEduTheme, vocationalEduTheme);


            holder.name1.setText(laborGloriousTheme.name);
            holder.name2.setText(moralEduTheme.name);
            holder.name3.setText(vocationalEduTheme.name);
            holder.img1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover1.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover1.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(laborGloriousTheme);
                            holder.cover1.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.img2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover2.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover2.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(moralEduTheme);
                            holder.cover2.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.img3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover3.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover3.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            openTheme(vocationalEduTheme);
                            holder.cover3.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.viewMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStencil(EPosterStencil.school);
                }
            });
            holder.viewMore.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entry point from onBindViewHolder. Empty holders only get touch listeners: their three slots
     * keep the look of the inflated layout, and no names, images or titles are set for them.
     */
    public void bindHolder(final StencilListViewHolder holder, int position) {
        if (!holder.empty) {
            bindStencilHolder(holder, position);
        } else {


            // Same press-cover pattern as the category slots, but ACTION_UP first reports an
            // analytics event whose third argument is the template's ratio label and then opens
            // the matching blank theme.
            holder.sdvImg1.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover1.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover1.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            TalkingDataConstants.onEvent(context,"海报制作","16:9模板");
                            openTheme(emptyHTheme);
                            holder.cover1.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.sdvImg2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover2.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover2.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            TalkingDataConstants.onEvent(context,"海报制作","1:1模板");
                            openTheme(emptySTheme);
                            holder.cover2.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
            holder.sdvImg3.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            holder.cover3.setVisibility(View.VISIBLE);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            holder.cover3.setVisibility(View.GONE);
                            break;
                        case MotionEvent.ACTION_UP:
                            TalkingDataConstants.onEvent(context,"海报制作","9:16模板");
                            openTheme(emptyTheme);
                            holder.cover3.setVisibility(View.GONE);
                            break;
                    }
                    return true;
                }
            });
        }
    }

    /**
     * The receiving activity gets only the theme's url string under "poster_theme_url", not the
     * parsed PosterTheme.
     */
    private void openTheme(PosterTheme theme) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("poster_theme_url", theme.url);
        context.startActivity(intent);
    }

    /**
     * Java enums are Serializable, so putExtra stores the category as a Serializable extra under
     * "poster_stencil".
     */
    private void openStencil(EPosterStencil stencil) {
        Intent intent = new Intent(context, PosterActivity.class);
        intent.putExtra("poster_stencil", stencil);
        context.startActivity(intent);
    }

    private void loadThemeImages(ImageView img1, ImageView img2, ImageView img3,
                                 ImageView thum1, ImageView thum2, ImageView thum3,
                                 ImageView front1, ImageView front2, ImageView front3,
                                 PosterTheme theme1, PosterTheme theme2, PosterTheme theme3) {
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme1.getBgUrl(),img1);
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme2.getBgUrl(),img2);
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme1.thumbnail, thum1);
        ImageLoader.loadImage(context, "file:///android_asset" + File.separator + theme2.thumbnail,thum2);
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme1.getFrontImgUrl(),front1);
        ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme2.getFrontImgUrl(),front2);
        // Only the third theme is checked for null; when it is null, nothing here touches the
        // three images of slot 3. Themes 1 and 2 are always dereferenced.
        if (theme3 != null) {
            ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme3.getBgUrl(),img3);
            ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme3.thumbnail,thum3);
            ImageLoader.loadImage(context,"file:///android_asset" + File.separator + theme3.getFrontImgUrl(),front3);
        }
    }

    /**
     * Fixed at four: row 0 for the blank templates and rows 1 to 3 for the three categories
     * handled in bindStencilHolder.
     */
    @Override
    public int getItemCount() {
        return 4;
    }

    /**
     * Type 1 selects the blank-template layout in createHolder. Every other row shares type 2, so
     * category holders are recycled among rows 1 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * One holder class serves both layouts, and the empty flag decides which fields are filled. In
     * an empty holder the img, thumbnail, front, viewMore and typeTitle fields stay null, and in a
     * category holder the sdvImg fields stay null, so code must check empty before touching either
     * set.
     */
    class StencilListViewHolder extends RecyclerView.ViewHolder {

        ImageView img1, img2, img3;
        ImageView thumbnail1, thumbnail2, thumbnail3;
        ImageView front1, front2, front3;
        TextView name1, name2, name3;
        boolean empty = false;

        public StencilListViewHolder(View itemView, boolean empty) {
            super(itemView);
            root = itemView;
            cover1 = findView(R.id.cover_1);
            cover2 = findView(R.id.cover_2);
            cover3 = findView(R.id.cover_3);
            name1 = findView(R.id.tv_name_1);
            name2 = findView(R.id.tv_name_2);
            name3 = findView(R.id.tv_name_3);
            this.empty = empty;
            // Both layouts use the same ids for the three slots; they are stored as plain Views
            // for the blank layout and as ImageViews for the category layout.
            if(empty) {
                sdvImg1 = findView(R.id.sdv_img_1);
                sdvImg2 = findView(R.id.sdv_img_2);
                sdvImg3 = findView(R.id.sdv_img_3);
            }else{
                img1 = findView(R.id.sdv_img_1);
                img2 = findView(R.id.sdv_img_2);
                img3 = findView(R.id.sdv_img_3);
                thumbnail1 = findView(R.id.sdv_img_1_thumbnail);
                thumbnail2 = findView(R.id.sdv_img_2_thumbnail);
                thumbnail3 = findView(R.id.sdv_img_3_thumbnail);
                front1 = findView(R.id.sdv_img_1_front);
                front2 = findView(R.id.sdv_img_2_front);
                front3 = findView(R.id.sdv_img_3_front);
                viewMore = findView(R.id.tv_view_more);
                typeTitle = findView(R.id.tv_type_title);
            }
        }

        TextView viewMore;
        TextView typeTitle;
        View sdvImg1, sdvImg2, sdvImg3;
        View cover1, cover2, cover3;
        View root;
        /**
         * Unchecked cast to whatever type the assignment expects: a view of another type throws
         * ClassCastException at the assignment, and an id not in the layout yields null.
         */
        public <T extends View> T findView(int id) {
            return (T) root.findViewById(id);
        }

    }
}
