/*
 * Collects the cloud endpoint URLs as compile-time string constants, plus one broadcast action
 * name. Each URL is built by joining a base host, an optional version segment and a path. Entries
 * containing %s are templates to fill with String.format, usually with a device or partner id,
 * before use; the rest are complete URLs. Because they are compile-time constants they can also
 * appear inside annotations, as the Retrofit interface does with API_GET_DSVIEWBG.
 */
package com.dalrafen.baseframe;

public class Constants {

    /**
     * Action name for a broadcast; unlike every other constant here it is not a URL.
     */
    public static final String BROADCAST_ACTION = "dalrafen.sdk.mqtt.message";

    public static final String BASE_API = "https://api.cloud.example";
    public static final String API_VERSION = "/1";
    /**
     * Expands to the host followed by /1/token; the Retrofit interface reaches the same path
     * relatively as 1/token.
     */
    public static final String API_TOKEN = BASE_API + API_VERSION + "/token";
    public static final String API_VIDEO = BASE_API + API_VERSION + "/resource/search";
    //V2
    public static final String API_RECIPE_SEARCH = BASE_API + "/2" + "/cookbook/search";
    public static final String API_RECIPE_LARGE_CATEGORY = BASE_API + "/2" + "/cookbook/category/parents";
    public static final String API_RECIPE_SMALL_CATEGORY = BASE_API + "/2" + "/cookbook/category/details";
    public static final String API_RECIPE_BYID = BASE_API + "/2" + "/cookbook/byid";
    public static final String API_RECIPE_BYCATEGORY = BASE_API + "/2" + "/cookbook/bycategory";
    public static final String API_RECIPE_RECOMMEND = BASE_API + "/2" + "/cookbook/recommend";
    public static final String API_DEVICE = BASE_API + "/2" + "/device";
    /**
     * Template with one %s: String.format(API_DEVICE_INFO, "abc") gives the host plus
     * /1/device/abc.
     */
    public static final String API_DEVICE_INFO = BASE_API + API_VERSION + "/device/%s";
    public static final String API_DEVICE_STATUS = BASE_API + API_VERSION + "/device/%s/status";
    public static final String API_DEVICE_BIND = BASE_API + API_VERSION + "/device/%s/activate";
    public static final String API_DEVICE_STATUS_ONLINE = BASE_API + API_VERSION + "/device/%s/status/online";
    public static final String API_DEVICE_STATUS_FAULT = BASE_API + API_VERSION + "/device/%s/status/fault_callback";
    public static final String API_DEVICE_STATUS_REPAIR = BASE_API + API_VERSION + "/device/%s/status/fault_commit";
    public static final String API_DEVICE_STATUS_CALLBACK = BASE_API + API_VERSION + "/device/%s/status/callback";
    public static final String API_DEVICE_MASTER_RESET = BASE_API + API_VERSION + "/device/%s/master/reset";
    /**
     * Only a path fragment, not a full URL; it is joined into the two radio URLs that follow.
     */
    public static final String API_COMPONENT_RADIO = "/component/radio";
    public static final String API_RADIO_CATEGORY = BASE_API + API_VERSION + API_COMPONENT_RADIO + "/category";
    public static final String API_RADIO_CHANNEL = BASE_API + API_VERSION + API_COMPONENT_RADIO + "/channel";
    public static final String API_COMPONENT_WEATHER = BASE_API + "/2" + "/component/weather";
    public static final String API_COMPONENT_WEATHER_V3 = BASE_API + API_VERSION + "/component/v3weather";
    public static final String API_FEEDBACK = BASE_API + API_VERSION + "/component/feedback";

    public static final String BASE_API_WECHAT = "https://wechat.cloud.example";
    public static final String API_WECHAT_QRCODE_URL = BASE_API_WECHAT + "/partner/%s/qrcode/id_scene";
    public static final String API_WECHAT_TOKEN = BASE_API_WECHAT + "/partner/%s/access_token";
    public static final String API_WECHAT_SEND_MESSAGE = BASE_API_WECHAT + "/partner/%s/wechat/send";
    /**
     * Two %s slots, filled in order: the media id first, then the access token. Unlike the entries
     * around it, this URL is not built on BASE_API_WECHAT.
     */
    public static final String API_WECHAT_GET_MEDIA_FILE = "https://api.weixin.qq.com/cgi-bin/media/get?media_id=%s&access_token=%s";

    /**
     * Joins BASE_API and the path with no version segment in between, unlike the device status
     * URLs above.
     */
    public static final String API_ISONLINE = BASE_API + "/device/status/online";

    public static final String API_AD_STATISTIC = BASE_API + API_VERSION + "/ad/count";

    /**
     * Ends with a slash so a device id can be appended directly.
     */
    public static final String POST_DEVICE_INFO = BASE_API + API_VERSION + "/device/";
    public static final String CHECK_NET_AVAILABLE = BASE_API + API_VERSION + "/generate_204";

    /**
     * Used as the GET annotation value of getDeviceDsViewbg, which Java allows only because it is
     * a compile-time constant.
     */
    public static final String API_GET_DSVIEWBG = "https://mix.cloud.example/api/query/device_bg";
}
