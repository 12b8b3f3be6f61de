// Stand-in for the photo printer's SDK (com.print.app): the dialog for choosing the photo to print. The app only dismisses it.
package com.print.app.dialog;

import android.app.Dialog;
import android.content.Context;

public class PhotoDialog extends Dialog {
    public PhotoDialog(Context context) {
        super(context);
    }
}
