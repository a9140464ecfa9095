// The start of the app under its host here, Robolectric: not a test, it asserts nothing. It does the
// host's part: gives the device an ANDROID_ID, builds the manifest's launcher activity, drives it to
// resumed, lets the device check finish and prints what the screen shows. With -Dcustid=ID it then
// types that customer ID into the screen, presses Submit and prints the screen again.
// Run: bash stubs/start-server.sh && mvn -B -q test -Pstart [-Dcustid=C1001]
package com.welmeto.unopointcustsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2c9a7e41b3d806");
        Activity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        settle();
        print("Main screen", activity);
        String custId = System.getProperty("custid", "");
        if (!custId.isEmpty()) {
            ((EditText) activity.findViewById(R.id.txtCustName)).setText(custId);
            ViewGroup panel = (ViewGroup) activity.findViewById(R.id.dragView);
            panel.getChildAt(panel.getChildCount() - 1).performClick();
            settle();
            print("After entering customer ID " + custId, activity);
        }
    }

    // Lets the app's background requests finish and their results reach the main thread.
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 60; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("=== " + title + " ===");
        printViews(activity.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void printViews(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i));
            }
        } else if (view instanceof EditText) {
            System.out.println("[field] " + ((EditText) view).getText() + " (hint: " + ((EditText) view).getHint() + ")");
        } else if (view instanceof Button) {
            System.out.println("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            Drawable image = ((ImageView) view).getDrawable();
            if (image instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) image).getBitmap();
                System.out.printf("[image %dx%d, colour #%06x]%n", bitmap.getWidth(), bitmap.getHeight(),
                        bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xffffff);
            }
        }
    }
}
