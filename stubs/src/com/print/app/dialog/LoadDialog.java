// Stand-in for the photo printer's SDK (com.print.app): a progress dialog shown while the printer works. The app only dismisses it.
package com.print.app.dialog;

import android.app.Dialog;
import android.content.Context;

public class LoadDialog extends Dialog {
    public LoadDialog(Context context) {
        super(context);
    }
}
