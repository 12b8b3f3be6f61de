package com.welritec.mojie.make;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.welritec.mojie.AppTestBase;
import com.welritec.mojie.R;
import com.welritec.mojie.vm.make.AdvancedMakeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdvancedMakeTest extends AppTestBase {
    @Test
    public void probe() {
        Intent i = new Intent();
        i.putExtra("SCAN_RESULT", "_path=gjzz&model_ext_id=2001&pressure_id=2&sn=SN1001");
        AdvancedMakeActivity a = Robolectric.buildActivity(AdvancedMakeActivity.class, i).setup().get();
        waitFor(() -> a.modelExt != null);
        waitFor(() -> ((TextView) a.findViewById(R.id.model_name)).getText().length() > 0);
        System.out.println("PROBE " + ((TextView) a.findViewById(R.id.model_name)).getText() + " fit=" + a.fitScale + " pw=" + a.previewLayout.getWidth()+"x"+a.previewLayout.getHeight());
    }
}
