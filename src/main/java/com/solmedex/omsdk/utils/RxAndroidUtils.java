package com.solmedex.omsdk.utils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Runs a task on a background thread and reports its result on the main thread.
 */
public class RxAndroidUtils {

    public interface Task {
        Object run();
    }

    public interface AsyncTaskCallBack {
        void onPreRun();

        void onDone(Object result);

        void onError(Throwable throwable);
    }

    /**
     * onPreRun runs at once on the calling thread; then onDone gets what task returned (null
     * included), or onError what it threw. callBack may be null.
     */
    public static void asyncRun(final Task task, final AsyncTaskCallBack callBack) {
        if (callBack != null) {
            callBack.onPreRun();
        }
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                subscriber.onNext(task.run());
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        if (callBack != null) {
                            callBack.onDone(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (callBack != null) {
                            callBack.onError(throwable);
                        }
                    }
                });
    }
}
