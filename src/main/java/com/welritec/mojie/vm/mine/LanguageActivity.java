/*
 * Lets the user pick the app language from Configs.languageList. The chosen code is stored under
 * CURRENT_LANGUAGE_2, and the translation data is rebuilt by StrUtils.xmlToJson. The app then
 * restarts from SplashActivity in a fresh task, so every screen is rebuilt with the new strings.
 * The back button is hidden while no language is stored, so a first-time choice cannot be skipped
 * that way.
 */
package com.welritec.mojie.vm.mine;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import app.ui.adapter.LanguageListAdapter;

import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.PermissionUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public ImageView backButton;
    public AutoFitTextView titleView;
    public ListView languageListView;
    public LanguageListAdapter languageAdapter;
    public Button confirmButton;

    @Override
    public int setLayoutId() {
        context = this;
        return R.layout.activity_language;
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("language_setting"));
        confirmButton.setText(StrUtils.getLanguage("ctn_confirm"));
        backButton.setVisibility(TextUtils.isEmpty((String) SPUtil.get("CURRENT_LANGUAGE_2", "")) ? View.GONE : View.VISIBLE);
        if (null == languageAdapter) {
            // The adapter is built once with the stored code, or "en" when none is stored; later
            // initData calls only refresh it.
            languageAdapter = new LanguageListAdapter(this, (String) SPUtil.get("CURRENT_LANGUAGE_2", "en"));
            languageAdapter.setLanguages(Configs.languageList);
            languageListView.setAdapter(languageAdapter);
        } else {
            languageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Without storage permission the tap does nothing; the message passed joins the
                // change-failed and apply-file-permission texts with a comma.
                if (!PermissionUtils.storagePermission(LanguageActivity.this,StrUtils.getLanguage("change_language_failed")+","+StrUtils.getLanguage("apply_file_permission"))){
                    return;
                }
                String key = Configs.languageList.get(position).getLanguage();
                // Picking the language that is already stored returns early, so a repeated choice
                // causes no restart.
                if (key.equals(SPUtil.get("CURRENT_LANGUAGE_2", ""))){
                    return;
                }
                SPUtil.put("CURRENT_LANGUAGE_2", key);
                //加载语言文件
                StrUtils.xmlToJson(context);
                Intent intent = new Intent(context, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity of the current task before
                // SplashActivity starts, so no screen built with the old language survives.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_button);
        titleView = findViewById(R.id.title_view);
        confirmButton = findViewById(R.id.confirm_button);
        languageListView = findViewById(R.id.language_list_view);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            finish();
        }
    }

}
