/*
 * Compound row view that inflates a title/content pair into itself and takes the title from a
 * language key given as the titleKey XML attribute; callers set only the content text and its
 * color.
 */
package com.welritec.mojie.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.utils.StrUtils;

public class DeviceInfoView extends LinearLayout {

    public TextView tvTitle;
    public TextView tvContent;

    public DeviceInfoView(Context context) {
        this(context, null);
    }

    public DeviceInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflating with this as the root attaches the layout's children to this view, so the two
        // lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.view_device_info, this);
        tvTitle = findViewById(R.id.tv_device_info_title);
        tvContent = findViewById(R.id.tv_device_info_content);

        // 获取自定义的属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DeviceInfoView);
        // Only the titleKey attribute is read. When it is absent, the title keeps whatever text
        // the inflated layout gives it.
        if(typedArray.hasValue(R.styleable.DeviceInfoView_titleKey)) {
            String key = typedArray.getString(R.styleable.DeviceInfoView_titleKey);
            setTitleByKey(key);
        }
        typedArray.recycle();
    }

    /**
     * The key goes through StrUtils.getLanguage, so the title shows the translated text, not the
     * key itself.
     */
    private void setTitleByKey(String key) {
        String title = StrUtils.getLanguage(key);
        tvTitle.setText(title);
    }

    public void setContent(String name) {
        tvContent.setText(name);
    }

    /**
     * Only the content text changes color; the title keeps its own.
     */
    public void setTextColor(int color) {
        tvContent.setTextColor(color);
    }
}
