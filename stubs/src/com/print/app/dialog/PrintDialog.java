// Stand-in for the photo printer's SDK (com.print.app): the dialog showing a print in progress. The app only dismisses it.
package com.print.app.dialog;

import android.app.Dialog;
import android.content.Context;

public class PrintDialog extends Dialog {
    public PrintDialog(Context context) {
        super(context);
    }
}
