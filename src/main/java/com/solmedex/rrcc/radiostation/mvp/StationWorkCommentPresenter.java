/*
 * Backs a screen for a single station work: its details, its like state and its comments. Setters
 * first supply the work id and the store name under which per-user values are kept in shared
 * preferences: token, user id, sincerity flag and liked works. initComments must then complete
 * before comments can be paged, added or deleted, because those calls use the topic id and
 * templates from the loaded data. Network callbacks cast the reply to the expected bean and report
 * through the view's onSuccess, onUpdate, onComplete or onError. The constructor starts a
 * background load of uploadable stations from the local database.
 */
package com.solmedex.rrcc.radiostation.mvp;

import android.text.TextUtils;

import com.solmedex.omsdk.db.LocalDataManager;
import com.solmedex.omsdk.db.dao.RadioStationDao;
import com.solmedex.omsdk.db.model.RadioStationModel;
import com.solmedex.omsdk.net.beans.AddStationWorkCommBean;
import com.solmedex.omsdk.net.beans.DelStationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;
import com.solmedex.omsdk.net.interfaces.NetTaskCallBack;
import com.solmedex.omsdk.utils.RxAndroidUtils;
import com.solmedex.omsdk.utils.io.SpUtils;
import com.solmedex.rrcc.BaseApplication;
import com.solmedex.rrcc.net.RadioApiClient;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StationWorkCommentPresenter implements StationWorksPlayer {
    /**
     * Receives every result and error from the asynchronous calls below.
     */
    private MessageSink view;
    private String radioName;
    /**
     * Set by setRadioId and returned by getRadioId. It names the preference store read for the
     * user id, token, sincerity flag and liked works.
     */
    private String userStoreName;
    /**
     * Cached by isLoggedIn and null until that call.
     */
    private String authToken;
    private String workId;
    /**
     * Result of initComments, holding the topic id, comment count, classic categories and
     * templates. Null until a load succeeds.
     */
    private StationWorkCommInitBean commInitData;
    /**
     * Set by loadWorkDetail even when the reply code is not 200.
     */
    private StationWorksDetailBean workDetail;
    /**
     * Filled asynchronously by loadUploadableStations. Until then it is empty and isUploadableStation
     * returns false.
     */
    private List<RadioStationModel> uploadableStations = new ArrayList<>();
    /**
     * Set false when initComments begins and true when its callback runs, whether it succeeded or
     * not.
     */
    boolean initialized = false;

    public StationWorkCommentPresenter(MessageSink view) {
        this.view = view;
        loadUploadableStations();
    }

    @Override
    public void setRadioName(String radioName) {
        this.radioName = radioName;
    }

    @Override
    public String getRadioName() {
        return radioName;
    }

    @Override
    public boolean isUploadableStation(String stationId) {
        // A null or empty id can never match.
        if (TextUtils.isEmpty(stationId)) {
            return false;
        }
        for (RadioStationModel s : uploadableStations) {
            // Compares ignoring case against the ids read from the database.
            if (stationId.equalsIgnoreCase(s.getId()))
                return true;
        }
        return false;
    }

    @Override
    public String getUserId() {
        // 查找用户存储：用户ID
        Map userInfo = SpUtils.readData(BaseApplication.instance, userStoreName);
        if (userInfo != null) {
            return (String) userInfo.get("user_id");
        }
        return null;
    }

    @Override
    public void setWorkId(String id) {
        workId = id;
    }

    @Override
    public StationWorksDetailBean getWorksDetail() {
        return workDetail;
    }

    /**
     * 加载可上传电台
     */
    private void loadUploadableStations() {
        RxAndroidUtils.asyncRun(new RxAndroidUtils.Task() {
            @Override
            public Object run() {
                RadioStationDao radioStationDao = LocalDataManager.getInstance().getRadioStationDao();
                // Replaces the field reference on the worker thread rather than filling the list.
                // The callbacks below ignore both the result and errors, so after a failure the
                // list stays empty.
                uploadableStations = radioStationDao.queryAllCanUpload();
                return null;
            }
        }, new RxAndroidUtils.AsyncTaskCallBack() {
            @Override
            public void onPreRun() {

            }

            @Override
            public void onDone(Object response) {

            }

            @Override
            public void onError(Throwable error) {

            }
        });
    }

    @Override
    public void setRadioId(String storeName) {
        userStoreName = storeName;
    }

    @Override
    public List<StationWorkCommInitBean.Classic> getCommentClassics() {
        if (commInitData == null) {
            // Unlike getCommentTemps, this returns an empty list rather than null before comments are
            // loaded.
            return Collections.EMPTY_LIST;
        }
        return commInitData.data.classicList;
    }

    @Override
    public String getRadioId() {
        return userStoreName;
    }

    @Override
    public int getCommentCount() {
        // Gives zero before init, and also when the loaded bean has no data.
        if (commInitData == null || commInitData.data == null) {
            return 0;
        }
        return commInitData.data.comment_num;
    }

    @Override
    public boolean isLiked() {
        // likeWork stores workId under the key workId, so a non-empty value means this work
        // was already liked.
        String lastComment = SpUtils.readData(BaseApplication.instance, userStoreName, workId);
        return !TextUtils.isEmpty(lastComment);
    }

    @Override
    public List<StationWorkCommInitBean.Temp> getCommentTemps(String classicId) {
        if (commInitData == null) {
            return null;
        }
        // Filters templates by classic id, ignoring case. Templates with ids "c1", "C1" and "c2"
        // and classicId "c1" return the first two.
        List<StationWorkCommInitBean.Temp> ret = new ArrayList<>();
        for (StationWorkCommInitBean.Temp t : commInitData.data.tempList) {
            if (t.comment_classic_id.equalsIgnoreCase(classicId)) {
                ret.add(t);
            }
        }
        return ret;
    }

    @Override
    public void deleteComment(final String commentId) {
        if (commInitData == null) {
            // Reported as an error, and no request is sent, when init data is absent.
            view.onError("作品评论未初始化");
            return;
        }
        // authToken is only set by isLoggedIn, so isLoggedIn must be called before this.
        RadioApiClient.getInstance().deleteComment(workId, commInitData.data.topic_id, commentId, authToken, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (content != null) {
                    DelStationWorkCommBean bean = (DelStationWorkCommBean) content;
                    // On code 200, the cached count drops by one so getCommentCount stays in step,
                    // and the view gets the deleted id. Other outcomes send "-1" to onUpdate
                    // before the error so the view can tell a failed delete apart.
                    if (bean.code == 200) {
                        commInitData.data.comment_num--;
                        view.onUpdate(commentId);
                    } else {
                        view.onUpdate("-1");
                        view.onError(bean.msg);
                    }
                } else {
                    view.onUpdate("-1");
                    view.onError("删除评论失败：" + ex.getMessage());
                }
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        new SpUtils();
        // Side effect: caches the token later used by deleteComment and addComment.
        authToken = SpUtils.readData(BaseApplication.instance, userStoreName, "token");
        return !TextUtils.isEmpty(authToken);
    }

    @Override
    public void loadCommentPage(int page) {
        if (commInitData == null) {
            // Before initComments's callback has run, a request is silently dropped. After a
            // failed load, the error is reported.
            if (initialized) {
                view.onError("作品评论未初始化");
            }
            return;
        }
        // Pages are fixed at ten comments, and the whole bean is passed to onUpdate.
        RadioApiClient.getInstance().loadCommentPage(workId, commInitData.data.topic_id, page, 10, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (ex != null) {
                    view.onError("获取作品评论列表:" + ex.getMessage());
                    return;
                }
                StationWorkCommBean bean = (StationWorkCommBean) content;
                if (bean.code == 200) {
                    view.onUpdate(content);
                } else {
                    view.onError(bean.msg);
                }
            }
        });
    }

    @Override
    public void loadWorkDetail() {
        RadioApiClient.getInstance().getResource(workId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (ex != null) {
                    view.onError("获取作品详情失败:" + ex.getMessage());
                    return;
                }
                // Stored before the code is checked, so getWorksDetail returns even a failed
                // reply.
                workDetail = (StationWorksDetailBean) content;
                if (workDetail.code == 200) {
                    view.onSuccess(content);
                } else {
                    view.onError(workDetail.msg);
                }
            }
        });
    }

    @Override
    public String formatCount(int count) {
        // Example: 9999 gives "9999". 10000 gives "1.00W", and 12345 gives "1.23W".
        if (count < 10000) {
            return "" + count;
        }
        // Divides as a float and keeps two decimals, so 250000 gives 25.0 and then "25.00W".
        return new DecimalFormat("#0.00").format(count / 10000.0f) + "W";
    }

    @Override
    public void initComments() {
        // Resetting first keeps loadCommentPage silent while this request is pending.
        initialized = false;
        RadioApiClient.getInstance().loadComments(workId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                // Set before the error check so that loadCommentPage reports errors after a failed
                // load. A failure keeps any earlier commInitData.
                initialized = true;
                if (ex != null) {
                    view.onError("初始化评论失败:" + ex.getMessage());
                    return;
                }
                // Success calls no view method. Callers learn of readiness only through later
                // calls.
                commInitData = (StationWorkCommInitBean) content;
            }
        });
    }

    @Override
    public boolean isSincereUser() {
        String stored = SpUtils.readData(BaseApplication.instance, userStoreName, "sincerity");
        // Only a stored "0" marks the user as insincere. A missing value compares unequal, so it
        // counts as sincere.
        return !"0".equalsIgnoreCase(stored);
    }

    @Override
    public void likeWork() {
        RadioApiClient.getInstance().likeResource(workId, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (ex != null) {
                    view.onError("点赞作品失败:" + ex.getMessage());
                } else {
                    DelStationWorkCommBean bean = (DelStationWorkCommBean) content;
                    if (bean.code == 200) {
                        // Records the like under workId so isLiked returns true afterwards.
                        SpUtils.writeData(BaseApplication.instance, userStoreName, workId, workId);
                        // workDetail must already be loaded by loadWorkDetail, or this dereference
                        // fails.
                        workDetail.data.praise_num++;
                        // onComplete carries no data. The updated praise count is read through
                        // getWorksDetail.
                        view.onComplete();
                    } else {
                        view.onError(bean.msg);
                    }
                }
            }
        });
    }

    @Override
    public void addComment(String content) {
        if (commInitData == null || commInitData.data == null) {
            view.onError("作品评论未初始化");
            return;
        }
        // In template mode each id is prefixed with a comma, so sentences matching ids 7 and 9
        // give ",7,9", leading comma included.
        String comments = "";
        int comType;
        boolean canSubmitContent = isSincereUser();
        // When isSincereUser is true, the raw text is sent as type 0. Otherwise each sentence is
        // mapped to a template id and sent as type 1.
        if (canSubmitContent) {
            comType = 0;
            comments = content;
        } else {
            //是否有临时评论ID
            // Split on the full-width stop "。". Sentences with no matching template are dropped.
            String[] splitS = content.split("。");
            comType = 1;
            for (int i = 0; i < splitS.length; i++) {
                String id = commInitData.getCommentTempIdByContent(splitS[i]);
                if (id != null) {
                    comments += ("," + id);
                }
            }
        }
        // Sends the token cached by isLoggedIn along with the text or template ids and the type.
        RadioApiClient.getInstance().addComment(workId, commInitData.data.topic_id, comments, comType, authToken, new NetTaskCallBack() {
            @Override
            public void onPre() {

            }

            @Override
            public void onDone(Object content, Throwable ex) {
                if (ex != null) {
                    view.onError("作品评论失败:" + ex.getMessage());
                    return;
                }
                AddStationWorkCommBean bean = (AddStationWorkCommBean) content;
                // A non-200 code stops here. On success the details are reloaded, so the view gets
                // a fresh onSuccess.
                if (bean.code != 200) {
                    view.onError(bean.msg);
                    return;
                }
                // After a successful add, the work detail is reloaded through loadWorkDetail.
                loadWorkDetail();
            }
        });
    }
}
