// Stand-in for the photo printer's SDK (com.print.app): the dialog that connects to the printer and then sends
// what=1057 to the handler it was given. With no printer to find, connecting succeeds as soon as it is shown.
package com.print.app.device.printer;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

public class PrinterConnectDialog extends Dialog {
    public static final int MSG_CONNECTED = 1057;

    private final Handler handler;

    public PrinterConnectDialog(Context context, Handler handler) {
        super(context);
        this.handler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(getContext());
        text.setPadding(48, 48, 48, 48);
        text.setText("Connecting printer...");
        setContentView(text);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.sendEmptyMessage(MSG_CONNECTED);
        dismiss();
    }
}
