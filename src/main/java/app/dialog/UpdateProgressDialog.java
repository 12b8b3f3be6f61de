/*
 * Shows download progress for an app update as a bar, a megabyte count and a bold percentage.
 * Callers may set the message, maximum and progress before the dialog is created; those values are
 * held in fields and applied in onCreate. After that, the setters write to the views and queue a
 * refresh on progressHandler. The handler recomputes both texts from the bar's current progress
 * and max, read as byte counts.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritec.mojie.R;
import com.welritec.mojie.model.dao.StateBean;
import com.welritec.mojie.utils.StrUtils;

import org.greenrobot.eventbus.EventBus;

import java.text.NumberFormat;

/**
 * 下载APP进度提示框
 */
public class UpdateProgressDialog extends AlertDialog {
    public ProgressBar progressBar;
    public TextView sizeText;
    public TextView percentText;
    public TextView noticeText;
    public String sizeFormat;
    public NumberFormat percentFormat;

    public UpdateProgressDialog(Context context) {
        this(context, 0);
    }

    public UpdateProgressDialog(Context context, int  theme) {
        super(context, theme);
        initFormats();
    }

    public TextView messageText;

    @Override
    public void setMessage(CharSequence message) {
        // Before onCreate, messageText is null, so the text is kept in message and applied there.
        if (this.messageText != null) {
            this.messageText.setText(message);
        } else {
            this.message = message;
        }
    }

    public CharSequence message;
    public int maxValue;
    /**
     * True between onStart and onStop; setProgressFraction and setProgressValue touch the bar only
     * while it is set.
     */
    public boolean started;
    /**
     * Progress saved by the setters and applied in onCreate when above 0; setProgressFraction
     * updates it even while started.
     */
    public int pendingProgress;
    public Handler progressHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress_layout);
        progressBar = findViewById(R.id.progress);
        sizeText = findViewById(R.id.size);
        percentText = findViewById(R.id.percent);
        messageText = findViewById(R.id.message);
        noticeText = findViewById(R.id.notice);
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Values are read from the bar itself, so the text follows whatever was last set:
                // progress 5242880 of max 10485760 shows "5.00M/10.00M" and "50%".
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                double dProgress = progress;
                double dMax = max;
                double curSize = dProgress/(1024 * 1024);
                double totalSize = dMax/(1024 * 1024);

                // 更新缓冲进度
                if (sizeFormat != null) {
                    sizeText.setText(String.format(sizeFormat,curSize,totalSize));
                } else {
                    sizeText.setText("");
                }
                if (percentFormat != null) {
                    double curPercent = dProgress / dMax;
                    String percent = percentFormat.format(curPercent);
                    SpannableString spannableString = new SpannableString(percent);
                    spannableString.setSpan(new StyleSpan(Typeface.BOLD),0,spannableString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    percentText.setText(spannableString);
                } else {
                    percentText.setText("");
                }
            }
        };

        // The refresh is queued on this thread's looper, not run, so it reads the bar after the
        // pending values below have been applied.
        sendUpdate();
        if (null != message) {
            setMessage(message);
        }

        // The max is applied before the pending progress because ProgressBar clamps progress to
        // its max, which defaults to 100.
        if (maxValue > 0) {
            setMax(maxValue);
        }
        if (pendingProgress > 0) {
            progressBar.setProgress(pendingProgress);
        }
        noticeText.setText(StrUtils.getLanguage("wifi_update_notice"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // The back key sends StateBean(14) through EventBus.getDefault().post, then dismisses.
            EventBus.getDefault().post(new StateBean(14));
            dismiss();
            return  false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        started = false;
    }

    public final void initFormats() {
        sizeFormat = "%1.2fM/%2.2fM";
        percentFormat = NumberFormat.getPercentInstance();
        // Percentages are shown as whole numbers: 0.456 formats as 46%.
        percentFormat.setMaximumFractionDigits(0);
    }


    public final void sendUpdate() {
        // progressHandler exists only after onCreate; callers in this class reach it only once
        // progressBar exists or started is true.
        progressHandler.sendEmptyMessage(0);
    }

    public int getMaxValue() {
        return progressBar != null ? progressBar.getMax() : maxValue;
    }


    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            maxValue = max;
        }
    }

    public void setNoticeVisible(boolean isVisible){
        // Needs onCreate to have run, since noticeText is null before; INVISIBLE keeps the
        // notice's space in the layout.
        noticeText.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }


    public void setProgressFraction(float percentDownloaded) {
        int progress;
        // Takes a 0-100 percentage: 25.0 with a max of 2000000 gives progress 500000. Before
        // creation, getMaxValue returns the stored maxValue, which is 0 unless setMax ran, so the
        // result is then 0.
        progress = (int) ((percentDownloaded * getMaxValue()) / 100);
        pendingProgress = progress;
        if (started) {
            progressBar.setProgress(progress);
            sendUpdate();
        }

    }

    public void setProgressValue(int value) {
        if (started) {
            progressBar.setProgress(value);
            sendUpdate();
        } else {
            pendingProgress = value;
        }

    }

    public void onProgressStep(int msgRate) {

    }
}
