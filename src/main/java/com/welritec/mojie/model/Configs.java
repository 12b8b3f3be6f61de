/*
 * Holds the app's shared settings as static members of one class, so any code reads them by class
 * name without creating an instance. Most members are final constants: server base addresses in
 * three parallel sets (unsuffixed, _TEST, _BETA), endpoint paths relative to those bases, integer
 * request and message codes, and strings matched by value. The non-final fields are process-wide
 * state that starts empty, false or zero and is meant to be assigned at runtime: the BETA and
 * RELEASE_TEST flags, temporary storage credentials, language data, file paths, the outside IP and
 * the screen size. localHost reads a JVM system property on every call.
 */
package com.welritec.mojie.model;

import com.google.gson.JsonObject;
import com.welritec.mojie.model.dao.DicBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Only static members, so every reader sees the same single copy of each non-final field and any
 * class can reassign it.
 */
public class Configs {
	/**
	 * A query fragment rather than a full address; JOIN_GROUP uses the same "_path=" form, while
	 * PING_URL's "path=ping" has no leading underscore, so text matching must use each exact
	 * value.
	 */
	public static final String LOGIN_URL = "_path=scan_login";
	/**
	 * Integer codes in this class start at 100 and run into the 10000s, scattered out of numeric
	 * order, so search the whole class before choosing a value for a new code.
	 */
	public static final int REQ_QR_CODE = 1000;
	public static final int REQ_PERM_CAMERA = 1001;
	public static final int REQ_PERM_EXTERNAL_STORAGE = 1002;
	public static final int REQ_READ_PHONE = 1003;
	/**
	 * Each value here equals its constant's name, so the string itself is the key that both sender
	 * and receiver must share.
	 */
	public static final String QR_SCAN = "QR_SCAN";
	public static final String SCAN_RESULT = "SCAN_RESULT";

	// 基础地址
	public static final String URL_BASE = "https://api.app.example/";
	public static final String URL_BASE_XCX = "https://www.app.example/";
	public static final String MALL_URL = "https://wx.app.example/cut-mall/#/";
	/**
	 * Ends in "?token=" after the "#", so an appended token becomes part of the fragment that the
	 * web page reads, not part of the server request. The _TEST form includes "index.html" while
	 * this one and the _BETA form do not.
	 */
	public static final String SHOWDEVICE_URL= "https://wx.app.example/aide-web/#/?token=";
	public static final String MYFEEDBACK_URL = "https://wx.app.example/aide-web/feedback.html#/?token=";
	public static final String MY_CASH_URL = "https://wx.app.example/mojie-activity/#/index";	// 我的提现页


	/**
	 * The test set repeats the release names with a _TEST suffix, and the beta set below uses
	 * _BETA; the beta partner of URL_BASE_XCX is spelled URL_BASE_XCX_BATA, so search for that
	 * exact name.
	 */
	public static final String URL_BASE_TEST = "https://dev-api.app.example/";
	public static final String URL_BASE_XCX_TEST = "https://dev.app.example/";
	public static final String MALL_URL_TEST = "https://dev-wx.app.example/cut-mall/#/";
	public static final String SHOWDEVICE_URL_TEST= "https://dev-wx.app.example/aide-web/index.html#/?token=";
	public static final String MYFEEDBACK_URL_TEST = "https://dev-wx.app.example/aide-web/feedback.html#/?token=";
	public static final String MY_CASH_URL_TEST = "https://dev-wx.app.example/mojie-activity/#/index";	// 我的提现页

	public static final String URL_BASE_BETA = "https://api-beta.app.example/";
	public static final String URL_BASE_XCX_BATA = "https://beta.app.example/";
	public static final String MALL_URL_BETA = "https://wx-beta.app.example/cut-mall/#/";
	public static final String SHOWDEVICE_URL_BETA= "https://wx-beta.app.example/aide-web/#/?token=";
	public static final String MYFEEDBACK_URL_BETA = "https://wx-beta.app.example/aide-web/feedback.html#/?token=";
	public static final String MY_CASH_URL_BETA = "https://wx-beta.app.example/mojie-activity/#/index";	// 我的提现页

	/**
	 * A page path with no scheme or host, unlike the addresses above; CONS_URL has the same form.
	 */
	public static final String DEVICE_URL = "pages/index/index";	// 小程序进入设备列表地址

	/**
	 * These share the 10000 block with ADD_CONSUMBLES_SUCCESS through UPLOAD_FILE_PROGRESS further
	 * down.
	 */
	public static final int CHANGE_AGENT = 10005;

	public static final int SHOW_CONTENT_BYMODEL_ID = 10006;



	/**
	 * Not final and false by default. Nothing in this class ties BETA or RELEASE_TEST to the URL
	 * sets, so the code that reads them decides which set is used.
	 */
	public static boolean BETA = false;
	/**
	 * 测试服
	 */
	public static boolean RELEASE_TEST = false;
	
	/**
	 * Has a trailing slash and no leading one, so it can sit between a base address and a path
	 * without doubling slashes.
	 */
	public static final String V_URL = "v3/";

	/**
	 * Key strings whose values equal their names. CURRENT_LANGUAGE is the exception: its value
	 * differs from its name, so look up the stored value rather than the constant name.
	 */
	public static final String APP_TOKEN = "APP_TOKEN";
	public static final String APP_UID = "APP_UID";
	public static final String APP_USERINFO = "APP_USERINFO";
	public static final String APP_PASSWORD = "APP_PASSWORD";
	public static final String APP_ACCOUNT = "APP_ACCOUNT";
	public static final String APP_AGREE = "APP_AGREE";
	public static final int TOKEN_EXPIRE_TIME = 20;
	public static final String CURRENT_LANGUAGE = "CURRENT_LANGUAGE_2";
	/**
	 * Unlike the neighbouring paths, it has no "xcx/" prefix.
	 */
	public static final String MESSAGE_LIST = "device/getMessage";
	
	public static final int LIMIT = 10;
	public static final int MESSAGE_LIMIT = 20;
	/**
	 * Account, user and agent paths, all under the "xcx/" prefix.
	 */
	public static final String REGISTER = "xcx/login/register";
	public static final String WECHAT_LOGIN = "xcx/login/wechat_login";
	public static final String LOGIN = "xcx/login/login";
	public static final String USER_QUERY = "xcx/user/query"; //获取用户信息
	public static final String MY_CUSTOMER = "xcx/eagent/my_customer"; //获取我的客户
	public static final String MY_CUSTOMER_ONE = "xcx/eagent/my_customer_one"; //获取我的客户（一级，二级）
	public static final String ADD_CUSTOMER = "xcx/eagent/add_customer"; //新增我的客户
	public static final String EDIT_CUSTOMER = "xcx/eagent/edit_customer"; //编辑我的客户
	public static final String RESET_PASSWORD = "xcx/user/reset_password";
	public static final String CHANGE_PASSWORD = "xcx/user/change_password";
	public static final String SEND_EMAIL_CODE = "xcx/user/send_email_code";
	public static final String DEL_MESSAGE = "xcx/user/del_massage";
	public static final String USER_UPDATE = "xcx/user/update";
	public static final String USER_SCAN_LOGIN = "xcx/user/scan_login";
	public static final String USER_BIND_DEVICE = "xcx/user/bind_device";
	public static final String USER_JOIN_GROUP = "xcx/user/join_group";
	public static final String BIND_DEVICE = "xcx/eagent/bind_device";
	
	/**
	 * Codes 1009 to 1022 are consecutive; the LOGIN_TO_ codes each pair a login request with the
	 * screen to open once login succeeds.
	 */
	public static final int SHOW_USERINFO = 1009;
	public static final int ENTER_SN = 1010;   //进入输入sn界面
	public static final int ENTER_CONS= 1011;  //进入输入耗材界面
	public static final int H5_SCAN = 1012;    //进入h5扫描界面
	public static final int REGISTER_AUTO_LOGIN = 1013;  //自动登录
	public static final int LOGIN_TO_ARTICLE = 1014;     //需要登录跳转至发布文章界面
	public static final int LOGIN_TO_DEVICE = 1015;      //需要登录跳转至我的设备
	public static final int LOGIN_TO_CHANGEPWD = 1016;   //需要登录跳转至修改密码
	public static final int LOGIN_TO_SCAN_REPORT = 1017; //需要登录跳转至扫码登录发送报告
	public static final int LOGIN_TO_WEBURL = 1018;      //需要登录跳转至跳转url界面
	public static final int LOGIN_TO_REPORT = 1019;      //需要登录跳转至截图界面生成分享图
	public static final int LOGIN_TO_MESSAGE = 1020;      //需要登录跳转至消息界面
	public static final int LOGIN_ONLY = 1021;
	public static final int LOGIN_TO_MYARTICLE = 1022;

	//H5跳转原生
	public static final String H5_SCAN_ACTION = "H5_SCAN_ACTION";

	//getui msg
	public static final String GETUI_OPENAPP = "OPENAPP";
	/**
	 * Each value is the constant name without its prefix, and incoming message types are compared
	 * against these exact strings, including MEMU_DEVICE as spelled.
	 */
	public static final String GETUI_REPORT_QRCODE = "REPORT_QRCODE";
	public static final String GETUI_REPORT_MANUAL = "REPORT_MANUAL";
	public static final String GETUI_ADDCONS_QRCODE = "ADDCONS_QRCODE";
	public static final String GETUI_ADDCONS_MANUAL = "ADDCONS_MANUAL";
	public static final String GETUI_REDISTRIBUTION = "REDISTRIBUTION";
	public static final String GETUI_REDISTRIBUTION_CONS = "REDISTRIBUTION_CONS";
	public static final String GETUI_MY_DEVICE = "MY_DEVICE";
	public static final String GETUI_MY_REPORT = "MY_REPORT";
	public static final String GETUI_MEMU_DEVICE = "MEMU_DEVICE";
	public static final String GETUI_MESSAGE = "MESSAGE";
	public static final String GETUI_REGISTER_SUCCESS = "REGISTER_SUCCESS";
	public static final String GETUI_WECHAT_LOGIN = "WECHAT_LOGIN";

	//原生跳转h5
	public static final String REDOT_REPORT = "report";

	//AI底片
	public static final String COLOR_FILM_QUERY = "xcx/advance_cut/color_film_query";   // AI底片列表
	public static final String FILM_SECTION = "mall/colorfilm/film_section"; // 获取AI底片分组
	public static final String MODEL_EXT_QUERY = "xcx/advance_cut/model_ext_query"; // AI底片型号
	public static final String ADVANCE_CUT = "xcx/advance_cut/cut";	//AI底片切图
	public static final String ADD_LOG = "xcx/advance_cut/add_log";	//AI底片打印日志
	/**
	 * The "ext/" paths form one group with the consumables paths near the end; GET_TOKEN is the
	 * only path here that names a PHP script.
	 */
	public static final String GET_DEVICEINFO = "ext/device_getList";
	public static final String GET_TOKEN = "util/aliyun-sts/sts.php"; // 获取临时token
	public static final String COMMODITY_LIST = "mall/commodity/commodity_list"; // 商城商品列表
	public static final String QUERY_DIC = "xcx/dic/get"; //字典内容查询
	public static final String GET_APP_VERSION = "assign_app/version"; //版本信息
	public static final String PUBLISH_LIST = "xcx/plaza/publish_list";
	public static final String PUBLISH_DEL = "xcx/plaza/publish_del";
	public static final String MOBILE_PUSH = "xcx/mobile_push/push";
	public static final String PLAZA_PUBLISH = "xcx/plaza/publish";	// 广场发布
	public static final String GET_BANNER = "mall/banner/get_banner";	// 获取banner
	public static final String AGENT_AREA_QUERY = "xcx/admin/agent_area_query";
	public static final String CONSUMABLES_QUERY = "xcx/admin/consumables_query";
	public static final String DEVICE_QUERY = "xcx/admin/device_query";
	public static final String DEVICE_AGENT_SAVE = "xcx/admin/device_agent_save";
	public static final String CONSUMABLES_AGENT_SAVE = "xcx/admin/consumables_agent_save";

	/**
	 * These end in "?", so query parameters such as "id=5" are appended directly, with no
	 * separator added.
	 */
	public static final String PUBLISH_LIST_URL = "https://wx.app.example/cut-plaza/index.html#/index?";
	public static final String PUBLISH_DETAIL_URL = "https://wx.app.example/cut-plaza/index.html#/detail?";

	public static final String PUBLISH_LIST_URL_TEST = "https://dev-wx.app.example/cut-plaza/index.html#/index?";
	public static final String PUBLISH_DETAIL_URL_TEST = "https://dev-wx.app.example/cut-plaza/index.html#/detail?";

	public static final String PUBLISH_LIST_URL_BETA = "https://wx-beta.app.example/cut-plaza/index.html#/index?";
	public static final String PUBLISH_DETAIL_URL_BETA = "https://wx-beta.app.example/cut-plaza/index.html#/detail?";

	public static final int CLICK_SPACE = 2;

	public static final String GET_IP = "get/ip";

	public static final String JOIN_GROUP = "_path=join_group";

	public static final String PING_URL = "path=ping";

	/**
	 * FEEDBACK_URL and DOWNLOAD_URL are relative pages with no leading slash, so they follow a
	 * base address that ends in one.
	 */
	public static final String MODEL_TYPE = "product/modelType";	// 产品型号列表
	public static final String FEEDBACK_URL = "feedback/index.html";
	public static final String DOWNLOAD_URL = "cut-download/index.html";


	public static final String ALICLOUD_UUID = "ALICLOUD_UUID";//阿里云openId
	public static final String MESSAGE_UPDATE_TIME = "MESSAGE_UPDATE_TIME";//推送消息更新时间

	/**
	 * intent code
	 */
	public static final int CAN_CANCEL_MAKE = 1046;	// 可以取消印像
	public static final int PRINT_SUCCESS = 1047;	// 印像打印完成
	public static final int PRINT_FAIL = 1048;	// 状态错误，打印完成
	public static final int SELECT_MATERIAL = 1045;	// 选择材料信息
	public static final int CANCEL_AM_FAILED = 1049;	// 取消印像失败

	public static final int BEGIN_AM = 1050;	// 开始印像回调值
	public static final int BEGIN_FAIL = 1051;	// 开始印像失败回调值

	public static final int LOGIN_TO_BIND_DEVICE = 1052;	// 登录后 绑定设备
	public static final int LOGIN_TO_NETWORKCHECK = 1053;	// 登录后 打开网络检测
	public static final int LOGIN_TO_AUTH = 1055;	// 登录后 打开认证跳转地址
	public static final int LOGIN_TO_JOINGROUP = 1056;	// 登录后 绑定团队


	public static final int ASSIGN_CONS_SUCCESS = 1040;
	public static final int ASSIGN_DEVICE_SUCCESS = 1039;

	public static final int CLOSE_SUCCESS = 1054;	// 设备关机命令回调

	public static final int ADD_CUSTOMER_SUCCESS = 1037;	// 新增客户成功
	public static final int LOGIN_TO_MYREPORT = 1038;	// 登录后跳转我的报告

	/*************************************************************  Dialog回调  ****************************************************************/

	public static final int ADD_CUSTOMER_ACTION = 1036;	// 添加客户
	/**
	 * Shares the 1036–1056 range with the intent codes above.
	 */
	public static final int REQ_LOCATION = 1041;// 获取当前位置
	public static final int REQ_ACTIVITY_CODE = 1043;	// 跳转活动
	public static final int MAKE_SUCCESS = 1044;	// 排版成功状态

	/************************************  Dialog回调  ***************************************/

	public static final String BUCKET_NAME_TEST = "devredcut";
	// 储存空间名称
	public static final String BUCKET_NAME = "redcut";
	/**
	 * Empty until assigned at runtime, so reading it earlier yields an empty string, not null.
	 */
	public static String ALIYUN_DOMAIN = "";

	public static final int CUSTOM_MODIFY_REMARK = 1028;	// 修改客户备注

	public static final int CUSTOM_SCAN_CODE = 1029;	// 绑定设备添加客户扫码入口
	public static final int CUSTOM_QRCODE = 1030;	// 绑定设备添加二维码入口
	public static final int CUSTOM_ENTER_SN = 1030;	// 绑定设备添加SN入口

	/**
	 * These start as empty strings and are set at runtime. Readers that run first get empty
	 * values, not null.
	 */
	public static String keyId = "";
	public static String keySecret = "";
	public static String securityToken = "";

	/**
	 * Abbreviation values that select between englishObject and chineseObject below.
	 */
	public static final String ENGLISH_ABBR = "en";
	public static final String CHINESE_ABBR = "zh_CN";


	public static String KEY = "11111";

	/**
	 * These values are matched as strings in messages exchanged with web pages. The string, not
	 * the constant name, is the contract, so changing a value breaks any page that still sends the
	 * old one.
	 */
	public static final String H5_GOLOGIN = "gologin";
	public static final String H5_LOGOUT = "logout";
	public static final String H5_TOKENERROR = "tokenerror";
	public static final String H5_OPENURL = "openurl";
	public static final String H5_EXTPARAMS = "extparams";
	public static final String H5_STAT = "stat";
	public static final String H5_SCANCODE = "scancode";
	public static final String H5_GETUSERINFO = "getuserinfo";
	public static final String H5_SELECTIMG = "select_img";
	public static final String H5_UPLOADIMG = "upload_img";
	public static final String H5_UPLOAD_ALIYUN = "upload_aliyun";	// 阿里云上传
	public static final String H5_LOADED = "loaded";
	public static final String H5_WECHAT_PAY = "wechat_pay";
	public static final String H5_ALIPAY = "alipay";
	public static final String H5_COPYTOCLIPBOARD = "copytovlipboard";
	public static final String H5_BINDDEVICE = "binddevice";
	public static final String H5_REFRESHPASSWORD = "refreshpassword";
	public static final String H5_ADDARTICLE = "addarticle";
	public static final String H5_HANDLERNAME = "callNativeToDo";
	public static final String H5_ADDCONS = "addcons";
	public static final String H5_ADDREPORT = "addreport";
	public static final String H5_JUDGEAGREEMENT = "judgeagreement";
	public static final String JS_HANDLERNAME = "callJsToDo";
	public static final String JS_BIND_DEVICE = "bind_new_device";
	public static final String H5_REFRESHREDOT = "refreshredot";

	public static final String NEED_CLEAR_DOWNLOAD = "NEED_CLEAR_DOWNLOAD";//是否需要删除下载文件 下次打开应用时执行

	/**
	 * Each starts as a new empty JsonObject when the class loads, so it is non-null until some
	 * code reassigns it; all readers share the same instance.
	 */
	public static JsonObject languageObject = new JsonObject();
	public static JsonObject englishObject = new JsonObject();
	public static JsonObject chineseObject = new JsonObject();

	/**
	 * Starts as an empty mutable list shared by every reader; contents added anywhere are seen
	 * everywhere.
	 */
	public static List<DicBean.Language> languageList = new ArrayList<>();
	public static final int ADD_CONSUMBLES_SUCCESS = 10000;
	public static final int UPLOAD_SUCCESS = 10001;
	public static final int UPLOAD_FILE_SUCCESS = 10002;
	public static final int UPLOAD_FILE_FAILURE = 10003;
	public static final int UPLOAD_FILE_PROGRESS = 10004;

	//获取设备信息
	public static final int GET_DEVICE = 1005;
	//获取耗材信息
	public static final int GET_CONS = 1004;
	//拍摄照片
	public static final int TAKE_PICTURE = 1006;
	//关闭隐私弹窗
	public static final int CLOSE_PRIVACY_DIALOG = 100;

	/**
	 * GET_CONSUMABLESINFO and GET_CONSUMBLES_LIST hold the same path, so either name reaches the
	 * same endpoint.
	 */
	public static final String ADD_CONSUMABLES = "ext/consumables_add";
	public static final String GET_CONSUMABLESINFO = "ext/consumables_getList";
	public static final String GET_CONSUMBLES_LIST = "ext/consumables_getList";
	public static final String CHECK_CONSUMBLES = "ext/consumables_check";

	/**
	 * These are absolute endpoints for the cloud object store and the log service, independent of
	 * the base address sets above.
	 */
	public static final String OSS_END_POINT="https://oss-accelerate.aliyuncs.com";
	public static final String END_POINT = "https://cn-shanghai.log.aliyuncs.com";

	/**
	 * These are absolute directories that end in a slash, so a file name can be appended directly,
	 * as in "a.png" giving ".../report/a.png". They are not final and can be replaced at runtime.
	 */
	public static String FEEDBACK_FILE_URL = "/mnt/sdcard/com.welritec.mojie/report/";
	public static String LANGUAGE_URL = "/mnt/sdcard/com.welritec.mojie/language/";
	public static String PUBLISH_FILE_URL = "/mnt/sdcard/com.welritec.mojie/publish/";
	public static String PUBLISH_COMMENTS_FILE_URL = "/mnt/sdcard/com.welritec.mojie/publish/comments/";
	public static String HEAD_FILE_URL = "/mnt/sdcard/com.welritec.mojie/head/";
	/**
	 * Empty until assigned at runtime.
	 */
	public static String outIp = "";

	public static final String CONS_URL = "pages/goods/goods";
	public static final String UMENG_URL = "https://www.umeng.com/page/policy";

	/** The one setting that points the app's server, object store and ping targets at another host (e.g. this machine). */
	public static String localHost() {
		// Returns null when the "mojie.host" property is unset, since no default is given. The
		// property is read on every call, so setting it later changes what later calls return.
		return System.getProperty("mojie.host");
	}

	/**
	 * Both start at 0 and stay 0 until some code assigns them.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
}
