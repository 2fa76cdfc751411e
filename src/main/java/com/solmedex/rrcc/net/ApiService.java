/*
 * Declares the app's HTTP calls for Retrofit. Most return RxJava Observables that send the request
 * when subscribed and parse the reply into the given bean. The calls come in three kinds:
 * form-encoded POSTs whose fields come from a map, GETs on fixed relative paths with query
 * parameters, and GETs on a full URL that the caller builds, query string included. One call
 * streams a file download and one sends a multipart upload.
 */
package com.solmedex.rrcc.net;

import com.solmedex.omsdk.net.beans.AddStationWorkCommBean;
import com.solmedex.omsdk.net.beans.DelStationWorkCommBean;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.IsFileUploadedBean;
import com.solmedex.omsdk.net.beans.RadioStationApiRespBean;
import com.solmedex.omsdk.net.beans.StationWorkCommBean;
import com.solmedex.omsdk.net.beans.StationWorkCommInitBean;
import com.solmedex.omsdk.net.beans.StationWorksDetailBean;
import com.solmedex.rrcc.net.bean.BaseBean;
import com.solmedex.rrcc.net.bean.ColumnListBean;
import com.solmedex.rrcc.net.bean.CompleteMultipartVideoUpload;
import com.solmedex.rrcc.net.bean.GetComplaintsReportTypeBean;
import com.solmedex.rrcc.net.bean.RadioStadionByIdBean;
import com.solmedex.rrcc.net.bean.RadioStaionSpecialTopicListBean;
import com.solmedex.rrcc.net.bean.RadioStationViewInfoByIdBean;
import com.solmedex.rrcc.net.bean.RadioStationWorksListBean;
import com.solmedex.rrcc.net.bean.RadioStationsSearchRecommendBean;
import com.solmedex.rrcc.net.bean.SaveMovie2YoyaIsOkayBean;
import com.solmedex.rrcc.net.bean.UpdateInfoBean;
import com.solmedex.rrcc.net.bean.UserInfoBean;
import com.solmedex.rrcc.net.bean.YoyaUserBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The radio stations' and the app's own services.
 */
public interface ApiService {

    /**
     * These POSTs all go to the same relative path "api", so the requests differ only by the
     * fields the caller puts in the map.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<StationWorksDetailBean> getResource(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<StationWorkCommInitBean> loadComments(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<StationWorkCommBean> loadCommentPage(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<DelStationWorkCommBean> likeResource(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<AddStationWorkCommBean> addComment(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<DelStationWorkCommBean> deleteComment(@FieldMap Map<String, String> body);

    @GET("station/search")
    Observable<RadioStationApiRespBean> getStationInfo(@Query("keyword") String keyword, @Query("letter") String letter);

    @GET("station/view")
    Observable<RadioStadionByIdBean> getRadioStation(@Query("sid") String stationId);

    /**
     * count is sent as its decimal text.
     */
    @GET("station/recommend")
    Observable<RadioStationsSearchRecommendBean> getRecommendStations(@Query("count") int count);

    @FormUrlEncoded
    @POST("api")
    Observable<UpdateInfoBean> checkAppUpdate(@FieldMap Map<String, String> params);

    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    @GET
    Observable<RadioStationViewInfoByIdBean> fetchUrl(@Url String url);

    @GET
    Observable<RadioStaionSpecialTopicListBean> loadPagedUrl(@Url String url);

    @GET
    Observable<RadioStationWorksListBean> queryStationWorks(@Url String url);

    @GET
    Observable<UserInfoBean> loginByCode(@Url String url);

    @GET
    Observable<ColumnListBean> getUserBizInfo(@Url String url);

    @GET
    Observable<IsFileUploadedBean> isFileUploaded(@Url String url);

    /**
     * The chunk check, the chunk upload and the merge all share the same reply bean.
     */
    @GET
    Observable<IsChunkUploadedBean> isChunkUploaded(@Url String url);

    @GET
    Observable<IsChunkUploadedBean> uploadChunk(@Url String url);

    @GET
    Observable<IsChunkUploadedBean> mergeChunks(@Url String url);

    @GET
    Observable<UserInfoBean> uploadMovie(@Url String url);

    /**
     * Each map entry becomes one part named by its key, with the RequestBody supplying the content
     * and media type.
     */
    @Multipart
    @POST
    Observable<CompleteMultipartVideoUpload> uploadImage(@Url String url, @PartMap Map<String, RequestBody> params);

    @FormUrlEncoded
    @POST("api")
    Observable<YoyaUserBean> loginByPassword(@FieldMap Map<String, String> body);

    /**
     * Returns the raw body, so the caller parses the reply itself.
     */
    @FormUrlEncoded
    @POST("verifyCode")
    Observable<ResponseBody> sendLoginCode(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<SaveMovie2YoyaIsOkayBean> verifyMobileCode(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("api")
    Observable<SaveMovie2YoyaIsOkayBean> registerByMobile(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("platform/info")
    Observable<GetComplaintsReportTypeBean> getPlatformInfo(@FieldMap Map<String, String> body);

    @FormUrlEncoded
    @POST("complaint/add")
    Observable<BaseBean> reportComplaint(@FieldMap Map<String, String> body);
}
