/*
 * Settings row built by inflating a layout holding an icon, a title and an arrow into this frame,
 * then applying the optional barIcon, barText and barArrow attributes through its setters.
 * Attributes left out of the layout leave the inflated views as the layout defines them.
 */
package com.welritec.mojie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;

public class SettingBarView extends FrameLayout {
    public ImageView iconView;
    public TextView titleView;
    public TextView arrowView;

    public SettingBarView(Context context) {
        this(context, null);
    }

    public SettingBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.item_setting_bar, this);

        iconView = findViewById(R.id.icon_item_setting);
        titleView = findViewById(R.id.title_item_setting);
        arrowView = findViewById(R.id.arrow_item_setting);

        //针对各个属性进行设置
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.settingBar);
        if (typedArray.hasValue(R.styleable.settingBar_barIcon)) {
            // A value that is not a resource reference comes back as -1, which setLeftIcon turns
            // into a hidden icon.
            int resId = typedArray.getResourceId(R.styleable.settingBar_barIcon, -1);
            setLeftIcon(resId);
        }
        if (typedArray.hasValue(R.styleable.settingBar_barText)) {
            String text = typedArray.getString(R.styleable.settingBar_barText);
            setBarText(text);
        }
        if (typedArray.hasValue(R.styleable.settingBar_barArrow)) {
            boolean visible = typedArray.getBoolean(R.styleable.settingBar_barArrow, false);
            setArrowVisible(visible);
        }
    }

    /**
     * The icon is set as the view's background rather than its image source; -1 hides it with GONE
     * so it takes no space in the row.
     */
    private void setLeftIcon(int resId) {
        if (resId == -1) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setBackgroundResource(resId);
        }
    }

    public void setArrowVisible(boolean visible) {
        arrowView.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The text goes through StrUtils.getLanguage before display, the same way the camera screen
     * handles its string keys.
     */
    public void setBarText(String text) {
        titleView.setText(StrUtils.getLanguage(text));
    }
}
