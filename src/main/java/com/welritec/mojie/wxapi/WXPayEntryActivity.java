/*
 * Receives the result of a WeChat payment and reports it to the page that asked for it. WeChat
 * starts this screen, or delivers a new intent to it, and both paths pass the intent to the static
 * wxApi. That API calls back onResp on this object, which reports the outcome and closes the
 * screen. wxApi must be set before WeChat answers; otherwise the screen closes at once and nothing
 * is reported.
 */
package com.welritec.mojie.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.welritec.mojie.base.BaseActivity;

/**
 * The screen WeChat opens with the result of a payment started by SplashActivity.payWithWechat.
 * It has no content of its own: it hands the result to the page that asked for the payment
 * (BaseActivity.callBackFunction, "1" paid, "0" otherwise, as the Alipay result does) and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Created and registered by SplashActivity.payWithWechat before the request is sent.
     */
    public static IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWxIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means a later getIntent returns this delivery rather than
        // the one the screen was first created with.
        setIntent(intent);
        handleWxIntent(intent);
    }

    /**
     * Without the API object of a payment in progress there is nothing to handle.
     */
    public final void handleWxIntent(Intent intent) {
        if (wxApi == null) {
            finish();
            return;
        }
        // handleIntent reads the intent and calls back onReq or onResp on this handler.
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types report nothing, but the screen still closes below.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 is a completed payment; cancel (-2) and errors (-1) report "0".
            if (BaseActivity.callBackFunction != null) {
                BaseActivity.callBackFunction.onCallBack(resp.errCode == BaseResp.ErrCode.ERR_OK ? "1" : "0");
            }
        }
        // Finishing on every response keeps this content-less screen from staying on top.
        finish();
    }
}
