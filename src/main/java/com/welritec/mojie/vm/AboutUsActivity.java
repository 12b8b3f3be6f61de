/*
 * About screen that shows the app name and installed version, and links to the user agreement, the
 * privacy policy and an update check. initData fills every label from StrUtils, so the views
 * looked up in initView must already be assigned by then. The update check asks for phone-state
 * permission first and storage permission second. The grant callback re-enters the chain until
 * both are held, then calls getAppVersion(true).
 */
package com.welritec.mojie.vm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    public Context context;
    public ImageView backButton;
    public RelativeLayout userAgreementLayout, privacyLayout, checkVersionLayout;
    public AutoFitTextView titleName;
    public TextView versionText, privacyText, appNameText, userAgreeText, checkVersionText;

    @Override
    public int setLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData() {
        titleName.setText(StrUtils.getLanguage("aboutus"));
        appNameText.setText(StrUtils.getLanguage("app_name_local"));
        // The localized prefix is joined directly to the package version with no separator added
        // between them.
        versionText.setText(StrUtils.getLanguage("current_version") + Utils.getPackageVersion(context));
        userAgreeText.setText(StrUtils.getLanguage("user_agreement"));
        privacyText.setText(StrUtils.getLanguage("privacy_policy"));
        checkVersionText.setText(StrUtils.getLanguage("check_update"));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        privacyLayout.setOnClickListener(this);
        checkVersionLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // context is set here because initData passes it to Utils.getPackageVersion.
        context = this;
        backButton = findViewById(R.id.iv_title_back);
        titleName = findViewById(R.id.tv_title_name);
        appNameText = findViewById(R.id.tv_app_name);
        versionText = findViewById(R.id.tv_version);
        userAgreementLayout = findViewById(R.id.rl_user_agreement);
        privacyLayout = findViewById(R.id.rl_privacy);
        checkVersionLayout = findViewById(R.id.rl_check_version);
        userAgreeText = findViewById(R.id.tv_user_agree);
        privacyText = findViewById(R.id.tv_privacy);
        checkVersionText = findViewById(R.id.tv_check_version);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_user_agreement:
                Intent agreementIntent =  new Intent(context, UserAgreementActivity.class);
                startActivity(agreementIntent);
                break;
            case R.id.rl_privacy:
                Intent privacyIntent =  new Intent(context, PrivacyPolicyActivity.class);
                startActivity(privacyIntent);
                break;
            case R.id.rl_check_version:
                checkForUpdate();
                break;
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    public final void checkForUpdate() {
        // Phone state is requested first. Its 1004 grant calls this method again, which then
        // either asks for storage as 1002 or goes straight to the version check.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1004);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1002);
        } else {
            // Passing true is the only form used from this screen; both the direct path and the
            // 1002 grant use it.
            getAppVersion(true);//判断版本号
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1002:
                // Only grantResults[0], the read permission, decides the outcome; a denial shows a
                // toast and closes the About screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getAppVersion(true);//判断版本号
                } else {
                    Toast.makeText(this, StrUtils.getLanguage("apply_file_permission"),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 1004:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant re-runs the whole chain instead of asking for storage here, so a
                    // storage permission already held is not requested again.
                    checkForUpdate();//再查存储权限
                } else {
                    // A denied phone-state permission closes the screen before storage is ever
                    // asked for.
                    Toast.makeText(this, StrUtils.getLanguage("apply_phone_state_permission"),
                            Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }
}
