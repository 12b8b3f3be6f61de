/*
 * Shows an image, a title and confirm/cancel buttons in a borderless dialog whose content is
 * refilled from its fields. Callers set the image resource, title, confirm text, listener and
 * optional button background through chained setters. onCreate inflates the layout, finds the
 * views and calls bindViews to copy those fields in. A confirm click runs the listener and then
 * bindViews again, so a listener can change fields and the dialog redraws in place instead of
 * closing. The decoded bitmap is kept in a field and recycled in onStop.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welritec.mojie.R;

/**
 * 图片自定义弹窗
 */
public class ImageDialog extends Dialog {
    public Context context;
    public int imageResId;
    public String title;
    public ImageView imageView;
    public TextView titleText;
    public String confirmText;
    public Button confirmButton;
    public Button cancelButton;
    public String cancelText;
    public ConfirmListener confirmListener;
    public CancelListener cancelListener;
    public View contentView;
    public int backgroundResId = -1; // -1 时保留默认背景
    /**
     * Bitmap decoded by the latest bindViews; onStop recycles it and sets the field back to null.
     */
    public Bitmap bitmap = null;

    public interface ConfirmListener {
        void onAction(View view, ImageDialog dialog);
    }

    public interface CancelListener {
        void onAction(View view, ImageDialog dialog);
    }

    public ImageDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Copies the stored fields into the views: it decodes imageResId, sets the title and both
     * button texts, and gives the confirm button backgroundResId only when that is not -1. Needs
     * findViews to have run first, since every view field is null until then.
     */
    public final void bindViews() {

        // 将拿到的背景放到图片资源
        bitmap = BitmapFactory.decodeResource(context.getResources(),imageResId);
        imageView.setImageBitmap(bitmap);

        titleText.setText(title);
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);

        if (backgroundResId != -1) {
            confirmButton.setBackground(context.getResources().getDrawable(backgroundResId));
        }
    }

    public final void bindListeners() {

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the redraw, so fields it changes through setImageResId,
                // setTitleValue or setConfirmAction appear at once, and the dialog stays open.
                if (confirmListener != null) {
                    confirmListener.onAction(v, ImageDialog.this);
                }
                bindViews();    // 重新绘制对话框内容
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onAction(v, ImageDialog.this);
                }
                dismiss();
            }
        });
    }

    public final void findViews() {
        imageView = findViewById(R.id.image);
        titleText = findViewById(R.id.image_title);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);

        // The cancel button starts hidden and the dialog is not cancelable, so it closes only when
        // code calls dismiss, for example from the confirm listener.
        cancelButton.setVisibility(View.GONE);
        bindViews();    // 初始化UI
    }

    public ImageDialog setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
        return this;
    }

    /**
     * Works only after onCreate, because imageView is null before. The decoded image is stored in
     * neither imageResId nor bitmap, so the next bindViews, such as the one after a confirm click,
     * shows imageResId again.
     */
    public ImageDialog setImageResource(int id) {
        imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),id));
        return this;
    }

    public void setConfirmEnabled(boolean confirmEnabled) {
        if(confirmEnabled){
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.dialog_confirm_selector);
        }else{
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.dialog_confirm);
        }
    }

    /**
     * Only stores the value, like setTitleValue and setConfirmAction. It reaches the screen at the
     * next bindViews, so call it before show for the first display, or from the confirm listener.
     */
    public ImageDialog setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public ImageDialog setTitleValue(String title) {
        this.title = title;
        return this;
    }

    public ImageDialog setTitleText(String title) {
        this.title = title;
        //初始化UI
        this.titleText.setText(title);
        return this;
    }

    public ImageDialog setConfirmAction(String confirmText, ConfirmListener confirmListener) {
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dialog的背景为透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // context must be an Activity; this cast and the one below throw ClassCastException
        // otherwise.
        contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_image_layout, null);
        setContentView(contentView);
        setCancelable(false);

        // 改变宽度
        int mScreenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Width is 64% of the screen, truncated: a 1080-pixel screen gives 691.
        getWindow().setLayout((int) (mScreenWidth * 0.64), ViewGroup.LayoutParams.WRAP_CONTENT);

        findViews();
        bindListeners();

    }

    @Override
    public void onStop() {
        super.onStop();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
