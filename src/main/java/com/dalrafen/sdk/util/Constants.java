/*
 * Holds the broadcast action string and the fixed endpoint URLs of the SDK. Most endpoints are
 * built by joining BASE_API with either API_VERSION or a literal "/2" path prefix. Several of them
 * contain %s slots, so they are templates that need formatting before use rather than finished
 * URLs.
 */
package com.dalrafen.sdk.util;

public class Constants {
    /**
     * Action string for broadcast intents; the sender and the receivers must use exactly this
     * value to match.
     */
    public final static String BROADCAST_ACTION = "dalrafen.sdk.mqtt.message";

    //系列接口        Android Native api
    //http://www.baidu.com:端口号/接口版本号/接口名字
    public static final String BASE_API = "https://api.sample-cloud.example";//接口地址
    /**
     * Version prefix placed between BASE_API and the path, so API_TOKEN resolves to BASE_API
     * followed by "/1/token". Endpoints written with a literal "/2" do not use it, and changing it
     * does not move them.
     */
    public static final String API_VERSION = "/1";//接口版本号
    public static final String API_TOKEN = BASE_API + API_VERSION + "/token";//登入接口
    public static final String API_VIDEO = BASE_API + API_VERSION + "/resource/search";//视频
    public static final String API_RECIPE_SEARCH = BASE_API + "/2/cookbook/search";//菜谱搜索
    public static final String API_RECIPE_LARGE_CATEGORY = BASE_API + "/2/cookbook/category/parents";//菜谱大类
    public static final String API_RECIPE_SMALL_CATEGORY = BASE_API + "/2/cookbook/category/details";//菜谱子类
    public static final String API_RECIPE_BYID = BASE_API + "/2/cookbook/byid";//菜谱详情 用于点击菜谱详情
    public static final String API_RECIPE_BYCATEGORY = BASE_API + "/2/cookbook/bycategory";//通过categoryid 获取菜谱集合
    public static final String API_RECIPE_RECOMMEND = BASE_API + "/2/cookbook/recommend";//菜谱推荐

    public static final String API_DEVICE = BASE_API + "/2/device";//设备相关
    /**
     * Each of these device templates has one %s in the path segment after "/device/". For example,
     * formatting with "abc" gives BASE_API + "/1/device/abc".
     */
    public static final String API_DEVICE_INFO = BASE_API + API_VERSION + "/device/%s";//设备HttpInfo
    public static final String API_DEVICE_STATUS = BASE_API + API_VERSION + "/device/%s/status";//查询接口
    public static final String API_DEVICE_BIND = BASE_API + API_VERSION + "/device/%s/activate";//绑定接口
    public static final String API_DEVICE_STATUS_ONLINE = BASE_API + API_VERSION + "/device/%s/status/online";//report_online
    public static final String API_DEVICE_STATUS_FAULT = BASE_API + API_VERSION + "/device/%s/status/fault_callback";//report_fault
    public static final String API_DEVICE_STATUS_REPAIR = BASE_API + API_VERSION + "/device/%s/status/fault_commit";//report_repair
    public static final String API_DEVICE_STATUS_CALLBACK = BASE_API + API_VERSION + "/device/%s/status/callback";//report_callback
    public static final String API_DEVICE_MASTER_RESET = BASE_API + API_VERSION + "/device/%s/master/reset";//master_reset

    /**
     * A bare path with no host, unlike its neighbours, so a base URL must be put in front of it
     * before it can be requested.
     */
    public static final String API_COMPONENT_RADIO = "/component/radio";
    public static final String API_RADIO_CATEGORY = BASE_API + API_VERSION + "/component/radio/category";//电台分类接口
    public static final String API_RADIO_CHANNEL = BASE_API + API_VERSION + "/component/radio/channel";//电台电台接口

    public static final String API_COMPONENT_WEATHER = BASE_API + "/2/component/weather";//天气V2
    public static final String API_COMPONENT_WEATHER_V3 = BASE_API + API_VERSION + "/component/v3weather";//天气V3

    public static final String API_FEEDBACK = BASE_API + API_VERSION + "/component/feedback";//反馈
    //微信接口
    public static final String BASE_API_WECHAT = "https://wechat.sample-cloud.example";//接口地址
    /**
     * These partner templates sit on BASE_API_WECHAT, not BASE_API, and fill their single %s in
     * the "/partner/" segment.
     */
    public static final String API_WECHAT_QRCODE_URL = BASE_API_WECHAT + "/partner/%s/qrcode/id_scene";//生成带参数的二维码
    public static final String API_WECHAT_TOKEN = BASE_API_WECHAT + "/partner/%s/access_token";//获取微信token
    public static final String API_WECHAT_SEND_MESSAGE = BASE_API_WECHAT + "/partner/%s/wechat/send";//发送录音到服务号
    /**
     * Two %s slots in order: the media id first, then the access token, so the argument order
     * matters.
     */
    public static final String API_WECHAT_GET_MEDIA_FILE = "https://api.weixin.qq.com/cgi-bin/media/get?media_id=%s&access_token=%s";//下载语音文件

    /**
     * Has no version segment, unlike most device endpoints.
     */
    public final static String API_ISONLINE = BASE_API + "/device/status/online";//设备在线状态查询
    public final static String API_AD_STATISTIC = BASE_API + API_VERSION + "/ad/count";//广告统计

    /**
     * The trailing slash lets a device id be appended directly; PostApkDownLoadUtils adds the
     * device id and "/progress" after it.
     */
    public final static String POST_DEVICE_INFO = BASE_API + API_VERSION + "/device/";//上传设备相关信息

    /**
     * NetWorkUtils counts only an HTTP 204 from this URL as a working connection.
     */
    public final static String CHECK_NET_AVAILABLE = BASE_API + API_VERSION + "/generate_204";//检查网络是否可用

    //通过device_id获取digital_sound_view 背景图、包名、类名
    public final static String API_GET_DSVIEWBG =  "https://mix.sample-cloud.example/api/query/device_bg";

}
