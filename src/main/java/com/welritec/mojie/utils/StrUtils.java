/*
 * Static helpers that read the cached user profile and the chosen language from SPUtil, format
 * prices, times and URL paths, and turn XML string resources into name-to-text JsonObjects held in
 * Configs. Text lookup works in layers. getStringFile and xmlToJson fill Configs.languageObject
 * from a file under Configs.LANGUAGE_URL. setChineseJsonObject and setEnglishJsonObject fill the
 * bundled fallback tables. getLanguage(key) tries those tables in that order and finally R.string
 * by reflection. setQFileUrl changes LANGUAGE_URL, so it only affects the language file if it runs
 * before getStringFile and xmlToJson. Each user-role check re-parses the stored profile JSON with
 * Gson and returns false or "" as soon as a piece is missing.
 */
package com.welritec.mojie.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseApplication;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.model.dao.UserBean;

import fr.arnaudguyon.xmltojson.XmlToJson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;

public class StrUtils {

    /**
     * The stored value is compared with a seconds timestamp, and this method never writes it. It
     * answers true only when more than 172800 seconds (two days) have passed. A missing key reads
     * as 0, so the first call is true. Example: stored 1000, now 173000 gives a gap of 172000,
     * which is within the window, so the result is false.
     */
    public static boolean canApplyPermission(String key) {
        long lastPermissionTime = (long) SPUtil.get(key, 0L);
        long nowTime = System.currentTimeMillis() / 1000;
        if (nowTime - lastPermissionTime <= 2 * 24 * 60 * 60){
            return false;
        }else {
            return true;
        }
    }

    /**
     * Values within 0.0001 of zero return "0.00" directly, so a tiny negative such as -0.00001
     * never formats as "-0.00".
     */
    public static String doubleToString(double num){
        if(Math.abs(num) < 0.0001){
            return "0.00";
        }
        return String.format("%.2f", num);
    }

    /**
     * Same near-zero rule as doubleToString, but zero is shown as "0" instead of "0.00".
     */
    public static String doubleToString2(double num){
        if(Math.abs(num) < 0.0001){
            return "0";
        }
        return String.format("%.2f", num);
    }

    public static String encodeUrl(String url) {
        try {
            url = URLEncoder.encode(url, "UTF-8");
            // URLEncoder writes spaces as '+' and turns a literal plus into %2B, so every '+' left
            // here came from a space and becomes %20.
            url = url.replaceAll("\\+", "%20");
            url = url.replaceAll("\\!", "%21");
            url = url.replaceAll("\\'", "%27");
            url = url.replaceAll("\\(", "%28");
            url = url.replaceAll("\\)", "%29");
            url = url.replaceAll("\\~", "%7E");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String formatPhoneNumber(String phone){
        return phone;
    }

    /**
     * Converts cents to a yuan string and drops a ".00" fraction. Example: 1250 gives "12.50", and
     * 1200 gives "12.00", which is cut to "12". If the formatted text has no '.', it is returned
     * as formatted.
     */
    public static String formatPrice(int cent){
        String price = StrUtils.doubleToString(cent / 100.0);
        if (price.contains(".") && price.split("\\.")[1].equals("00")){
            return price.split("\\.")[0];
        }
        return price;
    }

    //参数response 是 key=value&key=value 这种格式
    public static HashMap formatScanResult(String response){
        // Only %20 is decoded, and other percent escapes stay as they are. Each pair keeps the
        // text before the first '=' as the key and only the segment after it as the value. A later
        // duplicate key overwrites an earlier one. Example: "id=7&name=a%20b&flag" gives {id=7,
        // name="a b", flag=""}.
        response = response.replace("%20", " ");
        HashMap scanResult = new HashMap();
        if(TextUtils.isEmpty(response)){
            return scanResult;
        }
        String[] totalParams = response.split("&");
        for(int i = 0; i < totalParams.length; i++){
            String paramString = totalParams[i];
            String key = paramString.split("=")[0];
            String value = "";
            String[] param = paramString.split("=");
            if(param.length > 1){
                value = paramString.split("=")[1];
            }
            scanResult.put(key,value);
        }
        return scanResult;
    }

    public static String formatStrPrice(String price){
        // The "disabled" marker maps to a localized notice. Any other value must parse as an
        // integer number of cents, otherwise Integer.valueOf throws. Example: "990" gives "9.90"
        // followed by the localized currency word.
        if(price.equals("disabled")){
            return getLanguage("not_support_now");
        }
        return formatPrice(Integer.valueOf(price)) + getLanguage("yuan");
    }

    public static String formatUUID() {
        // A random UUID with its dashes removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String formatUrl(String url){
        // Null or empty input gives "". Anything starting with "http" (which includes https) is
        // kept. A relative path such as "img/a.png" becomes Configs.ALIYUN_DOMAIN + "/img/a.png".
        if(TextUtils.isEmpty(url)){
            return "";
        }
        if(url.startsWith("http")){
            return url;
        }
        return Configs.ALIYUN_DOMAIN + "/" +url;
    }

    public static String getAgentMobile(){
        // Walks profile, then e_agent, then mobile, returning "" at the first missing or empty
        // level, so callers never see null.
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return "";
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson, UserBean.class);
        if(userBean == null){
            return "";
        }
        if(userBean.getE_agent() == null){
            return "";
        }
        UserBean.Agent agent = userBean.getE_agent();
        if(agent.getMobile() == null){
            return "";
        }
        if(TextUtils.isEmpty(agent.getMobile())){
            return "";
        }
        return agent.getMobile();
    }

    public static String getAgentWechat(){
        // Same chain as getAgentMobile, ending at the agent's wechat field.
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return "";
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson, UserBean.class);
        if(userBean == null){
            return "";
        }
        if(userBean.getE_agent() == null){
            return "";
        }
        UserBean.Agent agent = userBean.getE_agent();
        if(agent.getWechat() == null){
            return "";
        }
        if(TextUtils.isEmpty(agent.getWechat())){
            return "";
        }
        return agent.getWechat();
    }

    public static String getAliyunServerUrl(){
        return "https://api.service.example/v3/util/aliyun-sts/sts.php";
    }

    public static String getCurrentTime(){
        return getCurrentTime("yyyy-MM-dd HH:mm:ss");
    }

    public static String getCurrentTime(String format){
        Date date = new Date();
        // A new SimpleDateFormat is built per call, using the default locale and time zone. An
        // invalid pattern makes the constructor throw IllegalArgumentException.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static String getDeviceUrl() {
        return "https://wx.service.example/aide-web/#/?token=";
    }

    public static String getExtParams(){
        JsonObject jsonObject = new JsonObject();
        // Produces JSON with a single "language" property. It defaults to Configs.ENGLISH_ABBR
        // when nothing is stored, and unlike getLanguage() it does not persist that default.
        jsonObject.addProperty("language", (String) SPUtil.get(Configs.CURRENT_LANGUAGE, Configs.ENGLISH_ABBR));
        return new Gson().toJson(jsonObject);
    }

    //获取应用图片ID
    public static int getImageByField(String field){
        Context context = BaseApplication.getContext();
        // Looks up a mipmap resource by name. getIdentifier returns 0 when no resource has that
        // name.
        return context.getResources().getIdentifier(field,"mipmap", context.getPackageName());
    }

    public static String getLanguage(){
        // Persisting the default here means that later readers which default to English
        // (getExtParams, getLocalLanguage, xmlToJson) also see Chinese once this has run.
        String language = (String) SPUtil.get(Configs.CURRENT_LANGUAGE, "");
        //默认为中文
        if(TextUtils.isEmpty(language)){
            language = Configs.CHINESE_ABBR;
            SPUtil.put(Configs.CURRENT_LANGUAGE, Configs.CHINESE_ABBR);
        }
        return language;
    }

    public static String getLanguage(String key) {
        // A key that is absent or empty in the loaded language file falls through to
        // getLocalLanguage. A stored backslash-apostrophe, as in "don\'t", is unescaped to
        // "don't".
        if (!Configs.languageObject.has(key)){
            return getLocalLanguage(key);
        }else{
            if(TextUtils.isEmpty(Configs.languageObject.get(key).getAsString())){
                return getLocalLanguage(key);
            }else {
                String value = Configs.languageObject.get(key).getAsString();
                if(value.contains("\\'")){
                    value = value.replace("\\'","'");
                }
                return value;
            }
        }
    }

    public static String getLanguageByField(String field) {
        int rid = 0;
        try {
            // Finds the static R.string field with the given name and reads its int resource id.
            // Any failure, including a missing resource, is caught and yields "".
            Field fid = R.string.class.getDeclaredField(field);
            rid = fid.getInt(null);
            return BaseApplication.getContext().getResources().getString(rid);
        }catch (SecurityException se){
            se.printStackTrace();
        }catch (NoSuchFieldException ne){
            ne.printStackTrace();
        }catch (IllegalArgumentException ie){
            ie.printStackTrace();
        }catch (IllegalAccessException ee){
            ee.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    public static String getLocalLanguage(String key) {
        String value = "";
        // The Chinese table is used only when the stored language equals CHINESE_ABBR. Anything
        // else, including nothing stored (read as English), uses the English table. This expects
        // Configs.chineseObject and englishObject to have been filled by setChineseJsonObject and
        // setEnglishJsonObject. A key absent from the table falls back to R.string.
        if(((String) SPUtil.get(Configs.CURRENT_LANGUAGE, Configs.ENGLISH_ABBR)).equals(Configs.CHINESE_ABBR)){
            if(Configs.chineseObject.get(key) != null){
                value = Configs.chineseObject.get(key).getAsString();
                return value;
            }
        }else{
            if(Configs.englishObject.get(key) != null){
                value = Configs.englishObject.get(key).getAsString();
                return value;
            }
        }
        try {
            return getLanguageByField(key);
        } catch (Exception ex){
            //读取失败时返回空字符串
        }
        return value;
    }

    //跳转商城
    public static String getMallUrl() {
        return "https://wx.service.example/cut-mall/#/";
    }

    //跳转提现界面
    public static String getMyCashUrl() {
        return "https://wx.service.example/mojie-activity/#/index";
    }

    //跳转 我的反馈
    public static String getMyFeedBackUrl() {
        return "https://wx.service.example/aide-web/feedback.html#/?token=";
    }

    //照片打印说明
    public static String getPrintRoleFileUrl() {
        return "https://wx.service.example/cut-print/index.html#/role";
    }

    //照片上传页面（后接上传识别码）
    public static String getPrintUpFileUrl() {
        return "https://wx.service.example/cut-print/index.html#/upload?uuid=";
    }

    //跳转作品广场作品详情
    public static String getPublishDetailUrl() {
        return "https://wx.service.example/cut-plaza/index.html#/detail?";
    }

    //跳转作品广场界面
    public static String getPublishListUrl() {
        return "https://wx.service.example/cut-plaza/index.html#/index?";
    }

    public static String getRequestLanguage(int code){
        try {
            // Looks up "code_<code>" and falls back to the "request_fail" text, then appends the
            // code. Example: 401 with no entry gives the request_fail text plus "(401)". If both
            // keys are missing, the exception is logged through SLSUtils and "" is returned.
            JsonElement jsonElement = Configs.languageObject.get("code_" + code);
            if(jsonElement == null){
                jsonElement = Configs.languageObject.get("request_fail");
            }
            return jsonElement.getAsString() + "(" + code + ")";
        } catch (Exception ex){
            SLSUtils.getInstance().asyncUploadLog(ex.toString(),"1",null);
        }
        return "";
    }

    /**
     *
     *获取请求地址
     * @param url 路由
     *
     */
    public static String getRequestUrl(String url){
        // Plain concatenation with no separator added, so V_URL and the route must already join
        // correctly.
        return Configs.V_URL + url;
    }

    public static void getStringFile(Context context){
        File file = new File(Configs.LANGUAGE_URL);
        // The directory is created first so that FileOutputStream can create strings.xml inside
        // it.
        if(!file.exists()){
            file.mkdirs();
        }
        // The bundled strings.xml is copied only once. Note that xmlToJson opens this exact file
        // only when the stored language is empty; otherwise it opens "<language>_strings.xml" in
        // the same directory.
        String path = Configs.LANGUAGE_URL + "strings.xml";
        file = new File(path);
        if(!file.exists()){
            try {
                InputStream is = null;
                OutputStream os = null;
                //创建文件
                os = new FileOutputStream(path);
                //打开文件
                is = context.getAssets().open("strings.xml");

                int len = -1;
                byte[] buffer = new byte[1024];
                //读取文件
                while ((len = is.read(buffer)) > 0) {
                    os.write(buffer, 0, len);
                }
                os.flush();
                is.close();
                os.close();

                Configs.languageObject = xmlToJson(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // An existing copy is never replaced, so a newer bundled asset does not overwrite it.
            // Only the table is reloaded.
            Configs.languageObject = xmlToJson(context);
        }
    }

    public static boolean hasAgentConnect(){
        // True when the agent has either a mobile number or a wechat contact.
        if(TextUtils.isEmpty(getAgentMobile()) && TextUtils.isEmpty(getAgentWechat())){
            return false;
        }
        return true;
    }

    public static boolean hasLanguageFile(String fileName){
        File file = new File(Configs.LANGUAGE_URL);
        // listFiles returns null when the directory is missing or unreadable, which is treated
        // like an empty directory. Names must match exactly.
        File[] files = file.listFiles();
        if(files == null || files.length == 0){
            return false;
        }
        for (int i = 0; i < files.length; i++) {
            if(fileName.equals(files[i].getName())){
                return true;
            }
        }
        return false;
    }

    public static boolean isAgent(){
        // True for login_type "agent" or "admin". An absent profile or field gives false.
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return false;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson,UserBean.class);
        if(userBean == null){
            return false;
        }
        if(userBean.getLogin_type() == null){
            return false;
        }
        if(TextUtils.isEmpty(userBean.getLogin_type())){
            return false;
        }
        return userBean.getLogin_type().equals("agent") || userBean.getLogin_type().equals("admin");
    }

    public static boolean isChinese(){
        // Goes through getLanguage(), so calling this also stores the Chinese default when no
        // language is set.
        if(getLanguage().equals(Configs.CHINESE_ABBR)){
            return true;
        }
        return false;
    }

    public static boolean isEAgent(){
        // True only when is_e_agent is exactly the string "1".
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return false;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson,UserBean.class);
        if(userBean == null){
            return false;
        }
        if(userBean.getIs_e_agent() == null){
            return false;
        }
        if(TextUtils.isEmpty(userBean.getIs_e_agent())){
            return false;
        }
        return userBean.getIs_e_agent().equals("1");
    }

    public static boolean isEmailLogin(){
        // True only when login_type is "email".
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return false;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson,UserBean.class);
        if(userBean == null){
            return false;
        }
        if(userBean.getLogin_type() == null){
            return false;
        }
        if(TextUtils.isEmpty(userBean.getLogin_type())){
            return false;
        }
        return userBean.getLogin_type().equals("email");
    }

    public static boolean isSaleman(){
        // True only when is_saleman is exactly the string "1".
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return false;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson,UserBean.class);
        if(userBean == null){
            return false;
        }
        if(userBean.getIs_saleman() == null){
            return false;
        }
        if(TextUtils.isEmpty(userBean.getIs_saleman())){
            return false;
        }
        return userBean.getIs_saleman().equals("1");
    }

    public static boolean isWechatLogin(){
        // Checks login_method, not login_type, for the value "wechat".
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return false;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson,UserBean.class);
        if(userBean == null){
            return false;
        }
        if(userBean.getLogin_method() == null){
            return false;
        }
        if(TextUtils.isEmpty(userBean.getLogin_method())){
            return false;
        }
        return userBean.getLogin_method().equals("wechat");
    }

    /**
     * 时间单位，将秒为单位时间 转为时分秒
     */
    public static String secondToDate(int time) {
        // Example: 3725 gives hour 1, minute (3725-3600)/60 = 2 and second 3725%60 = 5, so "01 :
        // 02 : 05". Under an hour only minutes and seconds appear, so 125 gives "02 : 05". Hours
        // are not capped.
        int hour = time / 3600;
        int minute = (time - hour * 3600) / 60;
        int second = time % 60;

        if (hour == 0) {
            return str2Length2(minute) + " : " + str2Length2(second);
        } else {
            return str2Length2(hour) + " : " + str2Length2(minute) + " : " + str2Length2(second);
        }
    }

    public static void setChineseJsonObject(Context context){
        AssetManager assetManager = null;
        BufferedReader bufReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        JsonObject languageObject = new JsonObject();
        try {
            assetManager = context.getAssets();
            // Lines are concatenated without newlines before parsing. Each string element's name
            // attribute and text (read from the library's "content" key) become one property.
            bufReader = new BufferedReader(new InputStreamReader(assetManager.open("strings-zh.xml")));
            String line = "";
            while((line = bufReader.readLine()) != null){
                stringBuilder.append(line);
            }
            XmlToJson.Builder xmlParser = new XmlToJson.Builder(stringBuilder.toString());
            xmlParser.forceList("/resource");

            JSONArray jsonArray = xmlParser.build().toJson().getJSONObject("resources").getJSONArray("string");

            for (int i = 0; i < jsonArray.length(); i++){
                languageObject.addProperty(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("content"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a failure, so the table ends up partial or empty but never null.
        Configs.chineseObject = languageObject;
    }

    public static void setCurrentLanguage(){
        // Acts only when no language is stored, so an earlier choice is never overwritten. A
        // device language containing "zh" selects Chinese, and any other language selects English.
        String language = Locale.getDefault().getLanguage();
        String currentLanguage = (String) SPUtil.get(Configs.CURRENT_LANGUAGE, "");
        if (!TextUtils.isEmpty(currentLanguage)){
            return;
        }
        if(language.toLowerCase().contains("zh")){
            SPUtil.put(Configs.CURRENT_LANGUAGE, Configs.CHINESE_ABBR);
        }else{
            SPUtil.put(Configs.CURRENT_LANGUAGE, Configs.ENGLISH_ABBR);
        }
    }

    public static void setEnglishJsonObject(Context context){
        AssetManager assetManager = null;
        BufferedReader bufReader = null;
        StringBuilder stringBuilder = new StringBuilder();
        JsonObject languageObject = new JsonObject();
        try {
            assetManager = context.getAssets();
            // Same flattening as setChineseJsonObject, but reads the bundled strings.xml into
            // Configs.englishObject.
            bufReader = new BufferedReader(new InputStreamReader(assetManager.open("strings.xml")));
            String line = "";
            while((line = bufReader.readLine()) != null){
                stringBuilder.append(line);
            }
            XmlToJson.Builder xmlParser = new XmlToJson.Builder(stringBuilder.toString());
            xmlParser.forceList("/resource");

            JSONArray jsonArray = xmlParser.build().toJson().getJSONObject("resources").getJSONArray("string");

            for (int i = 0; i < jsonArray.length(); i++){
                languageObject.addProperty(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("content"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Configs.englishObject = languageObject;
    }

    /**
     * Android 10 及以上重新设置文件存储路径
     */
    public static void setQFileUrl(Context context) {
        // On API 29 and above, the feedback, publish, comments and head folders move under the
        // public Documents/<package>/ directory, and the language folder moves to external
        // Android/data/<package>/language/. On lower versions the Configs values stay untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Configs.FEEDBACK_FILE_URL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + (context.getPackageName()) + "/report/";
            Configs.PUBLISH_FILE_URL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + (context.getPackageName()) + "/publish/";
            Configs.PUBLISH_COMMENTS_FILE_URL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + (context.getPackageName()) + "/publish/comments/";
            Configs.HEAD_FILE_URL = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + (context.getPackageName()) + "/head/";
            Configs.LANGUAGE_URL = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + (context.getPackageName()) + "/language/";
        }
    }

    /**
     * 时间单位，将小于10的补齐两位数
     */
    public static String str2Length2(int time) {
        // Pads single digits to two characters. Example: 5 gives "05" and 12 gives "12".
        if (time < 10) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }

    public static boolean userAuthMall() {
        // The auth field is a comma-separated list, and the result is true when any entry is
        // exactly "mall2" (entries are not trimmed). Example: "mall1,mall2" gives true.
        String userJson = (String) SPUtil.get(Configs.APP_USERINFO, "");
        if (TextUtils.isEmpty(userJson)){
            return false;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(userJson,UserBean.class);
        if(userBean == null){
            return false;
        }
        if(userBean.getAuth() == null){
            return false;
        }
        if(TextUtils.isEmpty(userBean.getAuth())){
            return false;
        }
        String[] auths = userBean.getAuth().split(",");
        // A value made only of commas splits into an empty array, which this check catches.
        if(auths.length == 0){
            return false;
        }
        for (int i = 0; i < auths.length; i++){
            if(auths[i].equals("mall2")){
                return true;
            }
        }
        return false;
    }

    public static JsonObject xmlToJson(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        JsonObject languageObject = new JsonObject();

        try {
            // The file name comes from the stored language. An empty stored value opens
            // "strings.xml", otherwise "<language>_strings.xml" is opened from
            // Configs.LANGUAGE_URL.
            String currentLanguage = (String) SPUtil.get(Configs.CURRENT_LANGUAGE, Configs.ENGLISH_ABBR);
            String currentUrl = "";
            if(TextUtils.isEmpty(currentLanguage)){
                currentUrl = Configs.LANGUAGE_URL + "strings.xml";
            }else{
                currentUrl = Configs.LANGUAGE_URL + currentLanguage + "_strings.xml";
            }
            InputStream inputStream = new FileInputStream(currentUrl);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }
            bufferedReader.close();
            XmlToJson.Builder xmlParser = new XmlToJson.Builder(stringBuilder.toString());
            xmlParser.forceList("/resource");

            JSONArray jsonArray = xmlParser.build().toJson().getJSONObject("resources").getJSONArray("string");

            for (int i = 0; i < jsonArray.length(); i++){
                languageObject.addProperty(jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("content"));
            }
            return languageObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return languageObject;
    }
}
