/*
 * Shows the privacy policy as 21 localized paragraphs, filling each one from its matching language
 * key, and closes when the title back button is tapped.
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

/**
 * 隐私政策页
 * */
public class PrivacyPolicyActivity extends BaseActivity implements View.OnClickListener{

    public ImageView backButton;
    public AutoFitTextView titleName;
    public List<TextView> paragraphViews = new ArrayList<>();

    @Override
    public int setLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.iv_title_back);
        titleName = findViewById(R.id.tv_title_name);
    }

    @Override
    public void initData() {
        // loadParagraphs runs after the title is set and relies on the paragraph views that the
        // layout already contains.
        titleName.setText(StrUtils.getLanguage("privacy_policy"));
        loadParagraphs();
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_title_back){
            finish();
        }
    }

    public final void loadParagraphs(){
        // The count of 21 must equal the number of tv_pN views in activity_privacy_policy. Each
        // view is resolved by name through Utils.getId.
        for(int i=0; i<21; i++){
            paragraphViews.add((TextView)findViewById(Utils.getId("tv_p"+(i+1))));
        }
        for(int i=0; i<paragraphViews.size(); i++){
            TextView text = paragraphViews.get(i);
            // The list index ties each view to its key: the view tv_p1 gets key p1, and so on
            // through tv_p21 and p21.
            text.setText(StrUtils.getLanguage("p"+(i+1)));
        }
    }

}
