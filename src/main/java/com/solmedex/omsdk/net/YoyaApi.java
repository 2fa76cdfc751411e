/*
 * Declares the Retrofit endpoints for material search, station lookup, community circles and
 * moments, image uploads and upload checks. Each method returns an RxJava Observable that emits
 * the parsed response bean. Many circle calls post to the same relative path "doapi", so the
 * contents of the field map decide which operation the server runs. Fixed paths resolve against
 * the base URL of whichever Retrofit instance creates this interface. Methods taking @Url use the
 * given URL instead of a fixed path.
 */
package com.solmedex.omsdk.net;

import com.solmedex.omsdk.net.beans.AddMomentBean;
import com.solmedex.omsdk.net.beans.BaseBean;
import com.solmedex.omsdk.net.beans.CircleLoginBean;
import com.solmedex.omsdk.net.beans.CircleMyStaticticsBean;
import com.solmedex.omsdk.net.beans.CreateYoyaCircleBean;
import com.solmedex.omsdk.net.beans.FindCircleBean;
import com.solmedex.omsdk.net.beans.GetDownScUrlBean;
import com.solmedex.omsdk.net.beans.GetStationByThirdCodeBean;
import com.solmedex.omsdk.net.beans.IsChunkUploadedBean;
import com.solmedex.omsdk.net.beans.IsFileUploadedBean;
import com.solmedex.omsdk.net.beans.ListMyCircleBean;
import com.solmedex.omsdk.net.beans.SearchScBean;
import com.solmedex.omsdk.net.beans.SearchScTypeBean;
import com.solmedex.omsdk.net.beans.VerifyMobileCodeBean;
import com.solmedex.omsdk.net.beans.community.PageCircleMomentBean;
import com.solmedex.omsdk.net.beans.community.UploadImgBean;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;
import rx.Observable;

/**
 * The materials and community services.
 */
public interface YoyaApi {

    /**
     * Returns the raw body unparsed, so the caller can read a file of any type from any URL.
     */
    @GET
    Observable<ResponseBody> downloadUrl(@Url String url);

    /**
     * Values may be any object; Retrofit turns each one into a string, and it throws if the map
     * holds a null key or value.
     */
    @FormUrlEncoded
    @POST("sc/search")
    Observable<SearchScBean> searchSc(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("sc/url")
    Observable<GetDownScUrlBean> getDownScUrl(@FieldMap Map<String, String> map);

    /**
     * This path is "api", not the "doapi" that the circle calls share.
     */
    @FormUrlEncoded
    @POST("api")
    Observable<SearchScTypeBean> searchScType(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("station/third")
    Observable<GetStationByThirdCodeBean> getStationByThirdCode(@FieldMap Map<String, String> map);

    /**
     * Every "doapi" method posts to the same path, and only the fields in the map tell the server
     * which action is wanted.
     */
    @FormUrlEncoded
    @POST("doapi")
    Observable<VerifyMobileCodeBean> verifyMobileCode(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<CircleLoginBean> loginCircle(@FieldMap Map<String, String> map);

    /**
     * The post text is sent as its own form field alongside the map. If the map also holds
     * "post_text", both fields are sent.
     */
    @FormUrlEncoded
    @POST("doapi")
    Observable<AddMomentBean> addMoment(@FieldMap Map<String, String> map, @Field("post_text") String body);

    @FormUrlEncoded
    @POST("doapi")
    Observable<PageCircleMomentBean> getCircleMoments(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<CreateYoyaCircleBean> createCircle(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<FindCircleBean> findCircle(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<CircleMyStaticticsBean> getCircleStatistics(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<ListMyCircleBean> listMyCircles(@FieldMap Map<String, String> map);

    /**
     * These calls parse only into the plain BaseBean type, not into a bean with its own data.
     */
    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleInfo(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleSettings(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleMembers(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleNotice(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleAction(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleBase(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleStatus(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("doapi")
    Observable<BaseBean> getCircleExtra(@FieldMap Map<String, String> map);

    @FormUrlEncoded
    @POST("circle/access")
    Observable<BaseBean> logAccessCircle(@FieldMap Map<String, String> map);

    /**
     * Each map key becomes a multipart part name, and the query map is added to the URL's query
     * string.
     */
    @Multipart
    @POST("upload/circleIcon")
    Observable<UploadImgBean> uploadCircleIcon(@PartMap Map<String, RequestBody> params, @QueryMap Map<String, String> map);

    @Multipart
    @POST("upload/head")
    Observable<UploadImgBean> updateHead(@PartMap Map<String, RequestBody> params, @QueryMap Map<String, String> map);

    @Multipart
    @POST("upload/circleImage")
    Observable<UploadImgBean> uploadCircleImage(@PartMap Map<String, RequestBody> params, @QueryMap Map<String, String> map);

    /**
     * The caller builds the full check URL, query included.
     */
    @GET
    Observable<IsFileUploadedBean> isFileUploaded(@Url String url);

    @GET
    Observable<IsChunkUploadedBean> isChunkUploaded(@Url String url);

    /**
     * The three chunk checks share one bean type and differ only in the URL the caller passes.
     */
    @GET
    Observable<IsChunkUploadedBean> isChunkUploadedForCircle(@Url String url);

    @GET
    Observable<IsChunkUploadedBean> isChunkUploadedForMoment(@Url String url);
}
