/*
 * Shows the about screen: a translated title, the app version read through
 * Utils.getPackageVersion, and rows that open the user agreement or privacy policy screens or
 * start a version check. initView must run before initListener and initData, because it sets
 * context and the view fields they read. The update row passes two permission checks before
 * getAppVersion(true) runs. Answers to permission requests under codes 1002 and 1003 come back
 * through onRequestPermissionsResult, which either calls getAppVersion or closes the screen.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public AutoFitTextView titleView;
    public TextView versionView;
    public RelativeLayout userAgreementLayout;
    public RelativeLayout privacyPolicyLayout;
    public RelativeLayout updateLayout;
    public Context context;

    @Override
    public int setLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("aboutus"));
        // The version string is appended straight after the text "mojie" with no separator.
        versionView.setText("mojie" + Utils.getPackageVersion(context));
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        userAgreementLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
    }

    @Override
    public void initView() {
        context = this;
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        versionView = findViewById(R.id.version_view);
        userAgreementLayout = findViewById(R.id.user_agreement_layout);
        privacyPolicyLayout = findViewById(R.id.privacy_policy_layout);
        updateLayout = findViewById(R.id.update_layout);
    }

    @Override
    public void onClick(View view) {
        // intent stays null for the back and update rows, so only the agreement and privacy rows
        // reach startActivity below.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.user_agreement_layout:
                intent = new Intent(context, UserAgreementActivity.class);
                break;
            case R.id.privacy_policy_layout:
                intent = new Intent(context, PrivacyPolicyActivity.class);
                break;
            case R.id.update_layout:
                // When Utils.fastClick returns true for this row's id, the tap is dropped and no
                // check starts.
                if (Utils.fastClick(context,R.id.update_layout)){
                    return;
                }
                checkVersionWithPermissions();
                break;
        }
        if (null != intent) {
            startActivity(intent);
        }
    }

    /**
     * The phone-state check goes first, so storage is checked only once it passes; either one
     * returning false stops here, and getAppVersion(true) runs only when both return true.
     */
    public final void checkVersionWithPermissions() {
        if (!PermissionUtils.phoneStatePermission(AboutUsActivity.this))
            return;
        if (!PermissionUtils.storagePermission(AboutUsActivity.this)) {
            return;
        }
        getAppVersion(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry of grantResults is checked, and an empty array counts as a denial.
        // A denial shows a translated prompt for the missing permission and closes the screen;
        // other request codes are ignored.
        switch (requestCode) {
            case 1002:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getAppVersion();
                else {
                    Toast.makeText(AboutUsActivity.this, StrUtils.getLanguage("apply_file_permission"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case 1003:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getAppVersion();
                else {
                    Toast.makeText(AboutUsActivity.this, StrUtils.getLanguage("apply_phone_state_permission"), Toast.LENGTH_LONG).show();
                    finish();
                }
                break;

        }
    }

}
