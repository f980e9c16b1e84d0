package com.rendanix.dautomallsellcontract;

import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;
import stubs.StubServers;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test public void opens() throws Exception {
        StubServers.start();
        Act0_QRLogin a = Robolectric.buildActivity(Act0_QRLogin.class).setup().get();
        TextView v = a.findViewById(R.id.appVersion);
        for (int i = 0; i < 200 && !v.getText().toString().contains("1.0"); i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        assertEquals("버젼 : 1.0.0", v.getText().toString());
    }
}
