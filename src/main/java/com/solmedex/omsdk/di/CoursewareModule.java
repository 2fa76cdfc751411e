/*
 * Holds the list presenter passed in, plus the movie DAO read from the LocalDataManager singleton
 * when the module is constructed. The provide factories read both through package-private getters.
 */
package com.solmedex.omsdk.di;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.MovieDao;
import com.solmedex.omsdk.modules.courseware.CoursewareListPresenter;

public class CoursewareModule {
    CoursewareListPresenter presenter;
    /**
     * The DAO is fetched during field initialization, so the singleton must be ready before the
     * module is created.
     */
    MovieDao movieDao = LocalDataManager.getInstance().getMovieDao();

    public CoursewareModule(CoursewareListPresenter presenter) {
        this.presenter = presenter;
    }

    CoursewareListPresenter getPresenter() {
        return presenter;
    }

    MovieDao getMovieDao2() {
        return movieDao;
    }
}
