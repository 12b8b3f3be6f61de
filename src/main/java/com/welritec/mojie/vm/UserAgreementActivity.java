/*
 * Shows the user agreement as 41 localized paragraphs, each in its own TextView, under a localized
 * title. A back button closes the screen.
 */
package com.welritec.mojie.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;

import java.util.ArrayList;
import java.util.List;

public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public AutoFitTextView titleView;
    public List<TextView> agreementTextViews = new ArrayList<>();

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_title_back);
        titleView = findViewById(R.id.tv_title_name);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("user_agreement"));
        fillAgreementTexts();
    }

    // Views tv_u1..tv_u41 get the texts u1..u41
    public final void fillAgreementTexts() {
        String viewIdPrefix = "tv_u";
        // Views are looked up by resource name through Utils.getId, so the count of 41 must match
        // the ids the layout actually declares.
        for (int i = 0; i < 41; i++) {
            agreementTextViews.add((TextView) findViewById(Utils.getId(viewIdPrefix + (i + 1))));
        }
        int i = 0;
        while (i < agreementTextViews.size()) {
            TextView textView = agreementTextViews.get(i);
            String keyPrefix = "u";
            // Incremented before use, so list position 0 gets key u1, matching the 1-based view
            // names.
            i++;
            textView.setText(StrUtils.getLanguage(keyPrefix + i));
        }
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_title_back) {
            finish();
        }
    }
}
