/*
 * Displays the user agreement as 41 text views whose texts are looked up by key in the current
 * language, plus a back button that closes the screen.
 */
package com.welritec.mojie.vm.mine;

import android.annotation.SuppressLint;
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

@SuppressLint("NonConstantResourceId")
public class UserAgreementActivity extends BaseActivity implements View.OnClickListener {
    public ImageView backButton;
    public AutoFitTextView titleText;
    public List<TextView> paragraphViews = new ArrayList<>();

    @Override
    public int setLayoutId() {
        return R.layout.activity_user_agreement;
    }

    // Paragraph views tv_u1..tv_u41 get the localized texts u1..u41
    public final void fillParagraphs() {
        // Each view id is looked up at runtime from a built resource name, so the layout must
        // define every one of these ids.
        for (int i = 0; i < 41; i++) {
            int resId = Utils.getResId("tv_u" + (i + 1));
            TextView tv = findViewById(resId);

            paragraphViews.add(tv);
        }

        // The second loop forms each text key from the list index, so view i+1 gets key i+1.
        for (int i = 0; i < paragraphViews.size(); i++) {
            TextView tv = paragraphViews.get(i);

            String text = StrUtils.getLanguage("u" + (i + 1));
            // A stored text holds a literal backslash followed by n, which is turned into a real
            // line break before it is shown.
            text = text.replace("\\n", "\n");

            tv.setText(text);
        }
    }

    @Override
    public void initData() {
        titleText.setText(StrUtils.getLanguage("user_agreement"));
        // Runs after the title is set.
        fillParagraphs();
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.back_button);
        titleText = findViewById(R.id.title_text);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }
}
