// Stand-in for the photo printer's SDK (com.print.app): prints a bitmap on the connected printer. No printer can be
// had here, so a print job is written as <job>.png under the app's files dir, folder "printer", and then reported done.
package com.print.app.device.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicturePrinter {
    private static final String TAG = "PicturePrinter";

    private final Context context;
    private int thresholdAlgorithm;
    private int orientationAlgorithm;

    public interface Callback {
        void onSuccess();
    }

    public PicturePrinter(Context context) {
        this.context = context;
    }

    public void setThresholdAlgorithm(int algorithm) {
        this.thresholdAlgorithm = algorithm;
    }

    public void setOrientationAlgorithm(int algorithm) {
        this.orientationAlgorithm = algorithm;
    }

    /** Prints the bitmap at width x height (print units) on a worker thread; the callback runs there when done. */
    public void print(final float width, final float height, final String jobName, final Bitmap bitmap, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getFilesDir(), "printer");
                dir.mkdirs();
                File out = new File(dir, jobName + ".png");
                try (FileOutputStream stream = new FileOutputStream(out)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                } catch (IOException e) {
                    Log.e(TAG, "print " + jobName + " failed", e);
                    return;
                }
                Log.i(TAG, "printed " + jobName + " " + width + "x" + height + " (threshold " + thresholdAlgorithm
                        + ", orientation " + orientationAlgorithm + ") to " + out);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }).start();
    }
}
