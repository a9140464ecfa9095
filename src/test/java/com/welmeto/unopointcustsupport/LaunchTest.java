package com.welmeto.unopointcustsupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launch() throws Exception {
        Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-1");
        ActivityController<MainNewActivity> c = Robolectric.buildActivity(MainNewActivity.class).setup();
        MainNewActivity a = c.get();
        assertEquals("IMEI No:dev-1", ((TextView) a.findViewById(R.id.lblimeino)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dragView).getVisibility());
        ((EditText) a.findViewById(R.id.txtCustName)).setText("C1001");
        a.onClickSubmitResponse(null);
        for (int i = 0; i < 200; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println(((TextView) a.findViewById(R.id.CompanyName)).getText());
        System.out.println(a.getSharedPreferences("UnoPointGeoPosition", 0).getAll());
    }
}
