/*
 * Lists the available languages; tapping one saves it, calls StrUtils.xmlToJson and restarts the
 * app from the splash screen in a fresh task. The stored Configs.CURRENT_LANGUAGE value shapes the
 * screen: when it is empty, the title back button is hidden and the hardware back key picks
 * English and restarts. The list adapter is built once from Configs.languageList, with the stored
 * language marked.
 */
package com.welritec.mojie.vm;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.welritec.mojie.R;
import com.welritec.mojie.SplashActivity;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.model.Configs;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;

import app.ui.adapter.LanguageListAdapter;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView backButton;
    private AutoFitTextView titleView;
    private ListView languageList;
    private Button confirmButton;
    /**
     * Position of the last tapped row in Configs.languageList.
     */
    private int selectedIndex = 0;
    private LanguageListAdapter languageAdapter;

    @Override
    public int setLayoutId() {
        context = this;

        return R.layout.activity_language;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_title_back);
        titleView = findViewById(R.id.tv_title_name);
        confirmButton = findViewById(R.id.btn_sure_language);
        languageList = findViewById(R.id.lv_language);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                // The row position indexes Configs.languageList directly, so the adapter must be
                // given that same list in the same order.
                String language = Configs.languageList.get(selectedIndex).getLanguage();
                languageAdapter.selectedLanguage = language;
                languageAdapter.setLanguages(Configs.languageList);
                // The choice is saved before StrUtils.xmlToJson runs and before the restart, so
                // both see the new value.
                SPUtil.put(Configs.CURRENT_LANGUAGE, language);

                StrUtils.xmlToJson(context);

                // Restart from the splash screen so the new language is applied everywhere
                Intent intent = new Intent(context, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK drops every activity in the current task, so
                // no open screen keeps text in the old language.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("language_setting"));
        confirmButton.setText(StrUtils.getLanguage("ctn_confirm"));

        // An empty stored value means no language has been chosen yet, so the title back button is
        // hidden.
        backButton.setVisibility(TextUtils.isEmpty((String) SPUtil.get(Configs.CURRENT_LANGUAGE, "")) ? View.GONE : View.VISIBLE);

        if (languageAdapter == null) {
            // Marks "en" when nothing is stored; later calls only refresh the existing adapter.
            languageAdapter = new LanguageListAdapter(this, (String) SPUtil.get(Configs.CURRENT_LANGUAGE, "en"));
            languageAdapter.setLanguages(Configs.languageList);
            languageList.setAdapter(languageAdapter);
        } else {
            languageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no language chosen yet, back falls back to English
            if (TextUtils.isEmpty((String) SPUtil.get(Configs.CURRENT_LANGUAGE, ""))) {
                SPUtil.put(Configs.CURRENT_LANGUAGE, "en");
                StrUtils.xmlToJson(context);
                Intent intent = new Intent(context, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
            // The back key is always consumed: with a language already set it does nothing here,
            // leaving the title back button as the way out.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
