/*
 * Shows the privacy consent dialog with a localized text whose agreement and policy phrases are
 * clickable links, a separate web link line, and agree and refuse buttons. onCreate sets up a
 * centered, non-cancelable window. It then calls initViews, which builds the text and wires the
 * clicks, and then refreshTexts, which sets the title and button labels. Agree and refuse only
 * report the choice to the caller's Handler through sendChoice; the dialog does not dismiss
 * itself, so the Handler's owner decides when it closes.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.MyClickSpan;
import com.welritec.mojie.utils.MyTouchMovementMethod;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.view.AutoFitTextView;
import com.welritec.mojie.view.MyTextView;
import com.welritec.mojie.vm.WebActivity;
import com.welritec.mojie.vm.mine.PrivacyPolicyActivity;
import com.welritec.mojie.vm.mine.UserAgreementActivity;

public class PrivacyDialog extends Dialog {
    public MyTextView refuseView;
    public MyTextView agreeView;
    public TextView contentView;
    public AutoFitTextView contentText;
    public MyTextView policyLink;
    public Activity activity;
    public Handler handler;
    public String contentString = "";

    public PrivacyDialog(Activity activity, Handler handler) {
        super(activity);
        this.activity = activity;
        this.handler = handler;
    }

    public final void initViews() {
        contentText = findViewById(R.id.title);
        contentView = findViewById(R.id.content);
        // contentString keeps the plain text; the phrase searches below run on it, while the spans
        // go on the builder copy.
        contentString = StrUtils.getLanguage("dialog_privacy_content2");
        policyLink = findViewById(R.id.link);
        // The link line shows a fixed address, and its click handler below opens the same address
        // in WebActivity.
        policyLink.setText("https://www.umeng.com/page/policy");
        // The localized phrases spanned below must occur in contentString. indexOf returns -1 when
        // a phrase is absent, and setSpan rejects a negative start, so the fixed Chinese phrases,
        // which other languages' texts may lack, are linked only when found. Only the first
        // occurrence of each phrase becomes a link.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(contentString);

        String userAgreement = StrUtils.getLanguage("user_agreement");
        int userNameIndex = contentString.indexOf(userAgreement);
        // This span opens UserAgreementActivity; both colour arguments are font_red.
        MyClickSpan userNameClick = new MyClickSpan(activity.getResources().getColor(R.color.font_red),activity.getResources().getColor(R.color.font_red)) {
            @Override
            public void onMultiClick(View widget) {
                activity.startActivity(new Intent(activity, UserAgreementActivity.class));
            }
        };
        spannableString.setSpan(userNameClick, userNameIndex, userNameIndex + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        String privacyPolicy = StrUtils.getLanguage("privacy_policy");
        int passwordIndex = contentString.indexOf(privacyPolicy);
        // The same kind of span for the localized privacy-policy phrase, opening
        // PrivacyPolicyActivity.
        MyClickSpan passwordClick = new MyClickSpan(activity.getResources().getColor(R.color.font_red),activity.getResources().getColor(R.color.font_red)) {
            @Override
            public void onMultiClick(View widget) {
                activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
            }
        };
        spannableString.setSpan(passwordClick, passwordIndex, passwordIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        int policyIndex0 = contentString.indexOf("用户协议");
        MyClickSpan policyClick0 = new MyClickSpan(activity.getResources().getColor(R.color.font_red),activity.getResources().getColor(R.color.font_red)) {
            @Override
            public void onMultiClick(View widget) {
                activity.startActivity(new Intent(activity, UserAgreementActivity.class));
            }
        };
        if (policyIndex0 >= 0) {
            // The fixed phrase is four characters long, so the span ends at start plus 4.
            spannableString.setSpan(policyClick0, policyIndex0, policyIndex0+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        int policyIndex = contentString.indexOf("隐私政策");
        MyClickSpan policyClick = new MyClickSpan(activity.getResources().getColor(R.color.font_red),activity.getResources().getColor(R.color.font_red)) {
            @Override
            public void onMultiClick(View widget) {
                activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
            }
        };
        if (policyIndex >= 0) {
            spannableString.setSpan(policyClick, policyIndex, policyIndex+4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // A TextView hands touches to its text spans only through a movement method, so without
        // the next line the spans would not react to taps.
        contentView.setText(spannableString);
        contentView.setMovementMethod(new MyTouchMovementMethod());

        refuseView = findViewById(R.id.close);
        agreeView = findViewById(R.id.agree);
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChoice(1);
            }
        });
        refuseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChoice(0);
            }
        });
        policyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebActivity.launch(activity,"https://www.umeng.com/page/policy");
            }
        });
    }

    /**
     * 刷新文本（多语言）
     */
    public void refreshTexts(){
        // The views are null before onCreate.
        refuseView.setText(StrUtils.getLanguage("dialog_privacy_close"));
        agreeView.setText(StrUtils.getLanguage("dialog_privacy_sure"));
        contentText.setText(StrUtils.getLanguage("dialog_privacy_title"));
    }

    /**
     * 通知完成对话框操作
     */
    public final void sendChoice(int choice) {
        // Message.obtain takes a pooled Message. what is 100, and obj carries the choice boxed as
        // an Integer: 1 for agree, 0 for refuse.
        Message message = Message.obtain();
        message.what = 100;
        message.obj = choice;
        handler.sendMessage(message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window dialogWindow = this.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_privacy_layout);

        // 获取屏幕尺寸
        int mScreenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();

        // 设置对话框位置和大小
        setCanceledOnTouchOutside(false);
        // Neither back nor an outside touch can close it, so closing depends on the Handler acting
        // on the reported choice.
        setCancelable(false);

        dialogWindow.setGravity(Gravity.CENTER);
        // Width is the screen width times 0.9166667, truncated to whole pixels.
        dialogWindow.setLayout((int) (mScreenWidth * 0.9166667f), ViewGroup.LayoutParams.WRAP_CONTENT);

        // 初始化界面数据
        initViews();
        // Runs after initViews because it writes into views that initViews looks up.
        refreshTexts();
    }
}
