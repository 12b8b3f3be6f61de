/*
 * Collects an email and a twice-entered password, checks them in a fixed order, and posts them to
 * the registration endpoint once the agreement box is ticked. initView binds the views,
 * initListener routes the back button, register button and agreement row to onClick, and initData
 * fills every label from StrUtils.getLanguage before building the agreement sentence. That
 * sentence is four localized fragments kept in agreementTexts. layoutAgreementItems wraps them
 * into centred rows after the container has been measured, and addAgreementItem styles the
 * odd-positioned fragments as links. On a 200 reply the credentials and token are saved and the
 * screen finishes with RESULT_OK.
 */
package com.welritec.mojie.vm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.base.BaseActivity;
import com.welritec.mojie.control.RetrofitRequest;
import com.welritec.mojie.model.dao.BaseResult;
import com.welritec.mojie.utils.LoadingDialogUtils;
import com.welritec.mojie.utils.SPUtil;
import com.welritec.mojie.utils.StrUtils;
import com.welritec.mojie.utils.ToastUtils;
import com.welritec.mojie.utils.Utils;
import com.welritec.mojie.view.AutoFitTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    public Context context;
    public ImageView backButton;
    public Button registerButton;
    /**
     * Flipped by each tap on the agreement row. validateInput calls register only while it is
     * true.
     */
    public boolean agreed = false;
    public RelativeLayout agreeLayout;
    public ImageView agreeCheckbox;
    /**
     * A new dialog is created on every register call, and both network callbacks dismiss it.
     */
    public LoadingDialogUtils loadingDialog = null;
    public EditText emailInput;
    public EditText passwordInput;
    public EditText confirmPasswordInput;
    public AutoFitTextView titleView;
    public TextView registerTitle;
    public TextView accountTitle;
    public TextView emailNotice;
    public TextView passwordTitle;
    public TextView passwordNotice;
    public TextView confirmPasswordTitle;
    public TextView confirmPasswordNotice;
    public LinearLayout noticeLayout;
    /**
     * Order matters here. Indexes 1 and 3 are the user agreement and privacy policy links, which
     * the click handler in addAgreementItem compares against, and the even indexes are plain text.
     */
    public List<String> agreementTexts = new ArrayList<>();
    /**
     * Position of the last item added by addAgreementItem. It starts at -1 so the first item gets
     * 0, and it only ever grows, so the link colouring assumes the agreement sentence is built
     * once.
     */
    public int itemIndex = -1;

    @Override
    public void initView() {
        context = RegisterActivity.this;
        backButton = findViewById(R.id.iv_title_back);
        titleView = findViewById(R.id.tv_title_name);
        emailInput = findViewById(R.id.et_email);
        passwordInput = findViewById(R.id.et_password);
        confirmPasswordInput = findViewById(R.id.et_confirm_password);
        registerButton = findViewById(R.id.btn_register);
        registerTitle = findViewById(R.id.tv_register_title);
        accountTitle = findViewById(R.id.tv_account_title);
        emailNotice = findViewById(R.id.tv_email_notice);
        passwordTitle = findViewById(R.id.tv_password_title);
        passwordNotice = findViewById(R.id.tv_password_notice);
        confirmPasswordTitle = findViewById(R.id.tv_confirm_password_title);
        confirmPasswordNotice = findViewById(R.id.tv_confirm_password_notice);
        agreeLayout = findViewById(R.id.rl_agree);
        agreeCheckbox = findViewById(R.id.iv_agree);
        noticeLayout = findViewById(R.id.ll_register_notice);
    }

    @Override
    public void initListener() {
        backButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
    }

    @Override
    public void initData() {
        titleView.setText(StrUtils.getLanguage("register_now"));
        registerTitle.setText(StrUtils.getLanguage("register"));
        accountTitle.setText(StrUtils.getLanguage("account"));
        emailNotice.setText(StrUtils.getLanguage("notice_only_support_email"));
        passwordTitle.setText(StrUtils.getLanguage("password"));
        passwordNotice.setText(StrUtils.getLanguage("notice_password_6"));
        confirmPasswordTitle.setText(StrUtils.getLanguage("confirm_password_title"));
        confirmPasswordNotice.setText(StrUtils.getLanguage("notice_password_6"));
        emailInput.setHint(StrUtils.getLanguage("email_address"));
        passwordInput.setHint(StrUtils.getLanguage("set_password"));
        confirmPasswordInput.setHint(StrUtils.getLanguage("confirm_password"));
        registerButton.setText(StrUtils.getLanguage("register_now"));
        // Filled in sentence order: prefix, agreement link, joining word, privacy link.
        // layoutAgreementItems reads the list later, from its posted runnable.
        agreementTexts.add(StrUtils.getLanguage("register_agree"));
        agreementTexts.add(StrUtils.getLanguage("user_agreement"));
        agreementTexts.add(StrUtils.getLanguage("and"));
        agreementTexts.add(StrUtils.getLanguage("privacy_policy"));
        layoutAgreementItems();
    }

    @Override
    public int setLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_back:
                finish();
                break;
            case R.id.btn_register:
                // Utils.fastClick is consulted before validating, and a true result drops the tap
                // without showing any message.
                if (Utils.fastClick(RegisterActivity.this)) {
                    return;
                }
                validateInput();
                break;
            case R.id.rl_agree:
                // Only the checkbox image changes here. The flag itself is read again when the
                // register button is pressed.
                agreed = !agreed;
                agreeCheckbox.setBackgroundResource(agreed ? R.mipmap.checkbox : R.mipmap.checkboxunpress);
                break;
        }
    }

    /**
     * Checks run top to bottom and stop at the first failure with a single toast, and the
     * agreement is checked last, so field errors show first. Example: an email accepted by
     * Utils.checkEmail with password "12345" stops at the length check with toast_password_6,
     * before the confirmation is even compared.
     */
    public final void validateInput() {
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_enter_email"));
        } else if (!Utils.checkEmail(email)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_error_email"));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_enter_password"));
        } else if (password.length() < 6) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_password_6"));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_confirm_password"));
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("toast_password_not_equal"));
        } else if (agreed) {
            register(email, password);
        } else {
            ToastUtils.showTipMsg(context, StrUtils.getLanguage("read_first"));
        }
    }

    /**
     * Sends email and password as the body of an asynchronous POST to the xcx registration path,
     * and the reply arrives in the handler bound to this activity. The loading dialog is shown
     * before sending and must be dismissed on both the result and failure paths.
     */
    public final void register(final String email, final String password) {
        loadingDialog = new LoadingDialogUtils(RegisterActivity.this, R.style.CustomDialog);
        loadingDialog.show();
        HashMap<String, Object> data = new HashMap<>();
        data.put("email", email);
        data.put("password", password);
        RetrofitRequest.sendPostXcxAsynRequest("xcx/login/register", data, BaseResult.class,
                new RetrofitRequest.ResultHandler<BaseResult>(RegisterActivity.this) {
                    @Override
                    public void onBeforeResult() {
                    }

                    @Override
                    public void onResult(BaseResult result) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // Only code 200 counts as success, and any other code is turned into a
                        // message by StrUtils.getRequestLanguage. On success the reply's data must
                        // hold a token entry, read as a string, which SPUtil stores together with
                        // the email and password.
                        if (result.getCode() == 200) {
                            ToastUtils.showTipMsg(context, StrUtils.getLanguage("register_success"));
                            SPUtil.saveUserInfo(email, password, result.getData().get("token").getAsString());
                            // RESULT_OK tells the launching screen that registration succeeded
                            // before this one closes.
                            RegisterActivity.this.setResult(RESULT_OK);
                            RegisterActivity.this.finish();
                        } else {
                            ToastUtils.showTipMsg(context, StrUtils.getRequestLanguage(result.getCode()));
                        }
                    }

                    @Override
                    public void onAfterFailure() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showTipMsg(context, StrUtils.getLanguage("net_server_connected_error"));
                    }
                });
    }

    /**
     * Inflates one item_textview per fragment and colours it by the parity of the running
     * itemIndex. It then attaches a click handler that opens the matching agreement screen.
     * Example: the four fragments get indexes 0 to 3, so 1 and 3 get the btn colour and an
     * underline.
     */
    public final void addAgreementItem(LayoutInflater inflater, ViewGroup viewGroup, ViewGroup.LayoutParams layoutParams, String itemText) {
        itemIndex++;
        View itemView = inflater.inflate(R.layout.item_textview, null);
        TextView textView = itemView.findViewById(R.id.tv_name);
        // Odd items are the clickable links, shown underlined
        if (itemIndex % 2 == 0) {
            textView.setTextColor(getResources().getColor(R.color.black1));
        } else {
            textView.setTextColor(getResources().getColor(R.color.btn));
            textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Matching is by text, not position, so a plain fragment whose text equals a
                // link's text would open that screen too.
                if (itemText.equals(agreementTexts.get(1))) {
                    startActivity(new Intent(context, UserAgreementActivity.class));
                } else if (itemText.equals(agreementTexts.get(3))) {
                    startActivity(new Intent(context, PrivacyPolicyActivity.class));
                }
            }
        });
        // Returning true consumes long presses, so no default long-press handling runs on these
        // items.
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        textView.setText(itemText);
        viewGroup.addView(itemView, layoutParams);
    }

    /**
     * Clears the container, then defers the build with post so that it runs after layout, when
     * getMeasuredWidth is known. With a width of 0, no fragment would pass the fit test, and each
     * would land on a row of its own.
     */
    public final void layoutAgreementItems() {
        noticeLayout.removeAllViews();
        noticeLayout.post(new Runnable() {
            @Override
            public void run() {
                // Usable width inside the container's left and right padding.
                int layoutWidth = noticeLayout.getMeasuredWidth()
                        - noticeLayout.getPaddingRight()
                        - noticeLayout.getPaddingLeft();
                LayoutInflater inflater = getLayoutInflater();
                Paint paint = new Paint();
                // A throwaway item supplies the text size and compound padding that every real
                // item will have, so the text can be measured before the items exist.
                View itemView = inflater.inflate(R.layout.item_textview, null);
                TextView name = itemView.findViewById(R.id.tv_name);
                int extraWidth = name.getCompoundPaddingLeft() + name.getCompoundPaddingRight();
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each item gets a 10-pixel left margin, which is why 10 more is subtracted from
                // remainingWidth after every item.
                itemParams.setMargins(10, 0, 0, 0);
                paint.setTextSize(name.getTextSize());
                int remainingWidth = layoutWidth;
                // The first row is added before the loop. If the first fragment does not fit, this
                // row stays empty and the fragment starts a second row.
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setGravity(Gravity.CENTER);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                noticeLayout.addView(linearLayout);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowParams.setMargins(0, 0, 0, 0);
                // Wrap items onto a new row when the remaining width is too small
                for (int i = 0; i < agreementTexts.size(); i++) {
                    String itemText = agreementTexts.get(i);
                    float textWidth = paint.measureText(itemText) + extraWidth;
                    // The comparison is strict, so a fragment exactly as wide as the remaining
                    // space moves to a new row.
                    if (remainingWidth > textWidth) {
                        linearLayout.setLayoutParams(rowParams);
                        addAgreementItem(inflater, linearLayout, itemParams, itemText);
                    } else {
                        linearLayout = new LinearLayout(context);
                        linearLayout.setGravity(Gravity.CENTER);
                        linearLayout.setLayoutParams(rowParams);
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        addAgreementItem(inflater, linearLayout, itemParams, itemText);
                        noticeLayout.addView(linearLayout);
                        // Reset before the shared subtraction below, so the new row is charged for
                        // the fragment just placed on it.
                        remainingWidth = layoutWidth;
                    }
                    // Rounds the new remainder to the nearest pixel. Example with width 300: a
                    // 120.4 px fragment leaves (int)(180.1) = 180, minus 10 is 170. A 90 px
                    // fragment fits, since 170 > 90, and leaves 70. An 80 px fragment then starts
                    // a new row with 300 - 80 - 10 = 210.
                    remainingWidth = (int) (remainingWidth - textWidth + 0.5f);
                    remainingWidth -= 10;
                }
            }
        });
    }
}
