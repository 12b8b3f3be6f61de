package com.welritec.mojie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;

/**
 * The input row of the account screens: an EditText whose right-hand icon tells whether the last
 * check of its content passed (setSuccess) or failed (setError). The hint is given in the layout as
 * a language key (attribute hintKey) and shown through StrUtils.getLanguage, like the titles of
 * SettingBarView and DeviceInfoView.
 */
public class LoginTextView extends AppCompatEditText {

    public LoginTextView(Context context) {
        this(context, null);
    }

    public LoginTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public LoginTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoginTextView);
        // Without the attribute the row keeps the layout's own android:hint.
        if (typedArray.hasValue(R.styleable.LoginTextView_hintKey)) {
            setHint(StrUtils.getLanguage(typedArray.getString(R.styleable.LoginTextView_hintKey)));
        }
        typedArray.recycle();
    }

    /**
     * The text as typed, not trimmed, so passwords keep their spaces.
     */
    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }

    /**
     * Shows the given icon (a drawable or mipmap id) at the right end of the row.
     */
    public void setError(int iconRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
    }

    /**
     * Shows the given icon (a drawable or mipmap id) at the right end of the row.
     */
    public void setSuccess(int iconRes) {
        setCompoundDrawablesWithIntrinsicBounds(0, 0, iconRes, 0);
    }
}
