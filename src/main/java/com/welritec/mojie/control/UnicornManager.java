/*
 * Passes the stored login profile to the Unicorn customer-service SDK. setUnicornUser reads the
 * JSON saved under APP_USERINFO and parses it with Gson into a UserBean. It sets the avatar
 * through updateOptions, then registers a YSFUserInfo whose data is the array that initUserInfo
 * builds from initJSON entries. The optional LoginUnicorn callback runs only when the SDK reports
 * success.
 */
package com.welritec.mojie.control;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.welritec.mojie.model.dao.UserBean;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.qiyukf.nimlib.sdk.RequestCallback;
import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFOptions;
import com.qiyukf.unicorn.api.YSFUserInfo;

import org.json.JSONObject;

public class UnicornManager {


    /**
     * 生成单个用户信息字段的 JSON
     */
    public static String initJSON(String key, String value){
        return initJSON(key,value,-1,"");
    }


    /**
     * index and label are added only when index >= 0, which is why the two-argument form passes
     * -1. For example, ("mojie_id", "42", 0, "mojieId") gives
     * {"key":"mojie_id","value":"42","index":0,"label":"mojieId"}. A failed put is swallowed, and
     * whatever was added so far is returned.
     */
    public static String initJSON(String key, String value,int index ,String label){
        JSONObject json = new JSONObject();
        try {
            json.put("key",key);
            json.put("value",value);
            if(index > -1){
                json.put("index",index);
                json.put("label",label);
            }
        } catch (Exception ignored){

        }
        return json.toString();
    }


    /**
     * 初始化用户信息
     */
    public static String initUserInfo(){
        String appUserinfo = (String) SPUtil.get("APP_USERINFO", "");
        Gson gson = new Gson();
        // Callers must make sure a profile is stored, since the parsed bean is used without a
        // check; setUnicornUser tests for an empty value before calling.
        UserBean userBean = gson.fromJson(appUserinfo, UserBean.class);
        StringBuilder userData =  new StringBuilder();
        userData.append("[");
        // Nickname and email fall back to "", while avatar and mojie_id are passed as read; only
        // mojie_id carries an index and label.
        userData.append(initJSON("real_name",userBean.getNickname() == null ? "":userBean.getNickname()));
        userData.append(",");
        userData.append(initJSON("email",userBean.getEmail() == null ? "":userBean.getEmail()));
        userData.append(",");
        userData.append(initJSON("avatar",userBean.getProfile_photo()));
        userData.append(",");
        userData.append(initJSON("mojie_id",userBean.getMojie_id(),0,"mojieId"));
        userData.append("]");
        return userData.toString();
    }

    /**
     * 登出方法
     */
    public static void logout() {
        Unicorn.logout();
    }


    public static void setUnicornUser(){
        setUnicornUser(null);
    }

    /**
     * 设置客服的用户信息
     */
    public static void setUnicornUser(LoginUnicorn loginUnicorn){
        YSFUserInfo userInfo = new YSFUserInfo();
        String appUserinfo = (String) SPUtil.get("APP_USERINFO", "");
        // With no stored profile the SDK is left untouched and loginUnicorn is never called.
        if (TextUtils.isEmpty(appUserinfo)){
            return;
        }
        Gson gson = new Gson();
        UserBean userBean = gson.fromJson(appUserinfo, UserBean.class);
        updateOptions(userBean);
        userInfo.userId = userBean.getMojie_id()== null ? "":userBean.getMojie_id();
        userInfo.authToken = "";
        userInfo.data = initUserInfo();
        Unicorn.setUserInfo(userInfo, new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void v) {
                if(loginUnicorn != null) {
                    loginUnicorn.success();
                }
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable e) {

            }
        });
    }

    public static void updateOptions(UserBean userBean) {
        // Each call builds fresh options, so only the right-hand avatar is customized, using the
        // URL after StrUtils.formatUrl.
        YSFOptions ysfOptions = new YSFOptions();
        ysfOptions.statusBarNotificationConfig = new StatusBarNotificationConfig();
        ysfOptions.uiCustomization = new UICustomization();
        ysfOptions.uiCustomization.rightAvatar = StrUtils.formatUrl(userBean.getProfile_photo());
        Unicorn.updateOptions(ysfOptions);
    }

    public interface LoginUnicorn{
        void success();
    }

}
