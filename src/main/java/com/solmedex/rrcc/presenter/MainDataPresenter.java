/*
 * Loads four home-screen figures and hands each to the DailySentenceListener given to the
 * constructor. The radio station count and daily sentence run as tasks through
 * RxAndroidUtils.asyncRun, with each result delivered to onDone. The movie count is computed
 * directly on the calling thread. The community circle count comes from SocialApi using a saved
 * token. Failures are silent: onError handlers are empty, and no community count is reported
 * without a token, on an error, or on a non-200 reply. The methods are independent and share only
 * view and context.
 */
package com.solmedex.rrcc.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.model.MovieModel;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.models.DailySentence;
import com.solmedex.omsdk.net.beans.ListMyCircleBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.net.social.SocialApi;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.views.DailySentenceListener;

import java.util.ArrayList;
import java.util.List;

public class MainDataPresenter {
    /**
     * Receives every result. None of the methods checks whether it is still showing.
     */
    private DailySentenceListener view;
    private Context context;

    public MainDataPresenter(DailySentenceListener view, Context context) {
        this.view = view;
        this.context = context;
    }

    public void loadRadioStationCount() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                                    @Override
                                    public Object run() {
                                        List<RadioStationModel> list = new ArrayList<>();
                                        // The empty list built above is replaced by the DAO
                                        // result. onDone reports its size, so three stored
                                        // stations give 3.
                                        list = LocalDataManager.getInstance().getRadioStationDao().queryAll();
                                        try {
                                            // A fixed 500 ms pause before the list is returned. An
                                            // interruption is ignored and the list is still
                                            // returned.
                                            Thread.sleep(500);
                                        } catch (Exception e) {

                                        }
                                        return list;
                                    }
                                },
                new RxAndroidUtils.AsyncTaskCallBack() {
                    @Override
                    public void onPreRun() {
                    }

                    @Override
                    public void onDone(Object res) {
                        List<RadioStationModel> list = (List<RadioStationModel>) res;
                        // The radio station count is delivered through onStationCountLoaded.
                        view.onStationCountLoaded(list.size());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void loadDailySentence() {

        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
                                    @Override
                                    public Object run() {
                                        // The task's return value is passed unchanged to onDone,
                                        // which casts it back to DailySentence.
                                        return DailySentence.getOneMyMovi(context);
                                    }
                                },
                new RxAndroidUtils.AsyncTaskCallBack() {
                    @Override
                    public void onPreRun() {
                    }

                    @Override
                    public void onDone(Object res) {
                        DailySentence dailySentence = (DailySentence) res;
                        view.onDailySentenceLoaded(dailySentence);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void loadMovieCount() {
        // Passing null as the type to queryAllByType. A null result and an empty list are both
        // reported as 0.
        List<MovieModel> movieModels = LocalDataManager.getInstance().getMovieDao().queryAllByType(null);
        if (null == movieModels || 0 == movieModels.size()) {
            view.onMovieCountLoaded(0);
        } else {
            view.onMovieCountLoaded(movieModels.size());
        }
    }

    public void loadCommunityCount() {
        // A missing or empty token returns before any request, so onCommunityCountLoaded is never
        // called.
        String token = SpUtils.readData(context, "community_config", "community_token");
        if (TextUtils.isEmpty(token)) {
            return;
        }
        SocialApi.getInstance().listMyCircles(token, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object res, Throwable exception) {
                if (null == exception) {
                    ListMyCircleBean listMyCircleBean = (ListMyCircleBean) res;
                    // Only a code of 200 with non-null data is reported. For example, five circles
                    // give 5. Other codes get no callback.
                    if (listMyCircleBean.code == 200 && listMyCircleBean.data != null) {
                        int count = listMyCircleBean.data.size();
                        view.onCommunityCountLoaded(count);
                    }
                }
            }
        });
    }

}
