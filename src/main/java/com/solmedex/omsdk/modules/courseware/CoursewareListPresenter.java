/*
 * Reads every movie record of type courseware from the local database on an I/O thread and hands
 * the list to the MovieListCallback on the Android main thread. The constructor only stores its
 * collaborators. Each loadMovies call builds a new Observable, so each call runs the query again.
 */
package com.solmedex.omsdk.modules.courseware;

import android.content.Context;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;

import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CoursewareListPresenter {

    private Context context;
    private MovieListCallback callback;
    private CoursewareTypeView view;
    private CoursewarePlaceholder helper;

    public CoursewareListPresenter(Context context, MovieListCallback callback, CoursewareTypeView view,CoursewarePlaceholder helper) {
        this.context = context;
        this.callback = callback;
        this.view = view;
        this.helper=helper;
    }

    public void loadMovies() {
        Observable<List<MovieModel>> observable = Observable.create(new Observable.OnSubscribe<List<MovieModel>>() {


            @Override
            public void call(Subscriber<? super List<MovieModel>> subscriber) {
                // Runs on the I/O scheduler because of subscribeOn, and emits the query result
                // once.
                subscriber.onNext(LocalDataManager.getInstance().getMovieDao().queryAllByType(new String[]{"courseware"}));
            }
        });
        Observer<List<MovieModel>> observer = new Subscriber<List<MovieModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failure thrown by the query arrives here and is reported as a null list, so
                // callbacks must accept null as well as a list.
                callback.onMoviesLoaded(null);
            }

            @Override
            public void onNext(List<MovieModel> list) {
                callback.onMoviesLoaded(list);
            }
        };
        // subscribeOn moves the query onto the I/O pool, and observeOn moves the observer calls
        // onto the main thread.
        observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(observer);
    }
}
