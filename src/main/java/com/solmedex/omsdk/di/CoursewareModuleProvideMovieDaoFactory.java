package com.solmedex.omsdk.di;

import com.solmedex.omsdk.db.dao.MovieDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory that reads the movie DAO from a CoursewareModule on each get(). It throws
 * NullPointerException with the given message if the module returns null. The assert cannot fail
 * because assertionsOff is always true.
 */
public final class CoursewareModuleProvideMovieDaoFactory
        implements Factory<MovieDao> {
    private static final boolean assertionsOff;

    static {
        assertionsOff = true;
    }

    private final CoursewareModule module;

    public CoursewareModuleProvideMovieDaoFactory(
            CoursewareModule module) {
        assert assertionsOff || module != null;
        this.module = module;
    }


    public MovieDao get() {
        return Preconditions.checkNotNull(
                module.getMovieDao2(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<MovieDao> create(
            CoursewareModule module) {
        return new CoursewareModuleProvideMovieDaoFactory(module);
    }
}
