/*
 * Declares the cloud HTTP calls as a Retrofit interface, one method per endpoint, each returning
 * an Observable<String> of the raw response body. Paths without a scheme, such as 1/token, resolve
 * against the base URL chosen in RetrofitHelper. Paths starting with https replace that base, and
 * the @Url methods take the whole address from the caller. Query parameters travel through
 * @QueryMap and form bodies through @FormUrlEncoded with @FieldMap, while @Path substitutes device
 * or partner ids into the {} segments. No request is sent until the returned Observable is
 * subscribed.
 */
package com.dalrafen.baseframe.cloud;

import com.dalrafen.baseframe.Constants;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface RetrofitService {
    /**
     * With the default base this becomes the host plus /1/token, and the map entries are appended
     * as query parameters, so {a=1} yields 1/token?a=1.
     */
    @GET("1/token")
    Observable<String> getToken(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("2/device")
    Observable<String> registerDevice(@FieldMap Map<String, String> params);

    /**
     * {device_id} is replaced by the URL-encoded argument, so dev1 gives
     * 1/device/dev1/status/activate; the POST below uses the same path.
     */
    @GET("1/device/{device_id}/status/activate")
    Observable<String> getDeviceBindInfo(@Path(value = "device_id") String device_id, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/activate")
    Observable<String> postDeviceActivateInfo(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/online")
    Observable<String> postOnlineStatus(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    /**
     * The same path Constants.POST_DEVICE_INFO reaches by appending the id.
     */
    @FormUrlEncoded
    @POST("1/device/{device_id}")
    Observable<String> commitDeviceInfo(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    /**
     * An absolute URL here replaces the base URL for this call only.
     */
    @GET(Constants.API_GET_DSVIEWBG)
    Observable<String> getDeviceDsViewbg(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/callback")
    Observable<String> postControlStatus(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    /**
     * Differs from postControlStatus only in the last segment: common_callback instead of
     * callback.
     */
    @FormUrlEncoded
    @POST("1/device/{device_id}/status/common_callback")
    Observable<String> postStoveStatus(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/master/reset")
    Observable<String> resetManager(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/use/status")
    Observable<String> postUserEventStatistic(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    @GET("1/component/radio/category")
    Observable<String> getRadioCategory(@QueryMap Map<String, String> params);

    @GET("1/component/radio/channel")
    Observable<String> getRadioChannel(@QueryMap Map<String, String> params);

    @GET("2/cookbook/search")
    Observable<String> searchRecipeSource(@QueryMap Map<String, String> params);

    @GET("2/cookbook/category/parents")
    Observable<String> searchRecipeLargeCategory(@QueryMap Map<String, String> params);

    @GET("2/cookbook/category/details")
    Observable<String> searchRecipeSmallCategory(@QueryMap Map<String, String> params);

    @GET("2/cookbook/byid")
    Observable<String> queryRecipeDesById(@QueryMap Map<String, String> params);

    @GET("2/cookbook/bycategory")
    Observable<String> queryRecipeResourceByCategoryId(@QueryMap Map<String, String> params);

    @GET("2/cookbook/recommend")
    Observable<String> queryRecipeResourceByRecommend(@QueryMap Map<String, String> params);

    /**
     * postRepair posts to fault_callback, the path Constants names API_DEVICE_STATUS_FAULT;
     * postError below posts to fault_commit.
     */
    @FormUrlEncoded
    @POST("1/device/{device_id}/status/fault_callback")
    Observable<String> postRepair(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/status/fault_commit")
    Observable<String> postError(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/component/feedback")
    Observable<String> postSuggestion(@FieldMap Map<String, String> params);

    @GET("2/component/weather")
    Observable<String> getWeather(@QueryMap Map<String, String> params);

    @GET("2/component/v3weather")
    Observable<String> getV3Weather(@QueryMap Map<String, String> params);

    @GET("https://wechat.cloud.example/partner/{factory_id}/access_token")
    Observable<String> getWeChatToken(@Path(value = "factory_id") String factory_id, @QueryMap Map<String, String> params);

    @GET("https://wechat.cloud.example/partner/{factory_id}/qrcode/id_scene")
    Observable<String> getWeChatQrCodeUrl(@Path(value = "factory_id") String factory_id, @QueryMap Map<String, String> params);

    @GET("https://wechat.cloud.example/partner/{factory_id}/wechat/send")
    Observable<String> sendWeChatMessage(@Path(value = "factory_id") String factory_id, @QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/device/{device_id}/progress")
    Observable<String> commitDownProgress(@Path(value = "device_id") String device_id, @FieldMap Map<String, String> params);

    /**
     * The address comes whole from the caller each time; a relative one still resolves against the
     * base URL.
     */
    @GET
    Observable<String> getCheckUpdateResult(@Url String url);

    @GET("1/resource/search")
    Observable<String> getVideoResource(@QueryMap Map<String, String> params);

    /**
     * GET and POST share 1/telephone/code: the GET sends the map as query parameters, the POST as
     * a form body.
     */
    @GET("1/telephone/code")
    Observable<String> getPhoneCheckCode(@QueryMap Map<String, String> params);

    @FormUrlEncoded
    @POST("1/telephone/code")
    Observable<String> postPhoneCheckCode(@FieldMap Map<String, String> params);

    /**
     * General-purpose calls: the caller supplies the address and the parameters, sent as form
     * fields here and as query parameters in get.
     */
    @FormUrlEncoded
    @POST
    Observable<String> post(@Url String url, @FieldMap Map<String, String> params);

    @GET
    Observable<String> get(@Url String url, @QueryMap Map<String, String> params);
}
