/*
 * Starts the app's launcher activity the way a home screen would, with no session stored. It finds
 * that activity through the package manager, prints what the activity shows, and checks the labels
 * of its two login buttons.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher does and prints what its first screen shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchWithoutSessionShowsLoginButtons() throws Exception {
        // The intent comes from the manifest's launcher entry. If no launcher is declared it is
        // null, and the next line then throws.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the activity visible, so both buttons
        // exist before they are looked up.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        Button facebook = activity.findViewById(R.id.fb_login_button);
        Button mobile = activity.findViewById(R.id.mobile_login_button);
        System.out.println(launcher.getSimpleName() + " shows: [" + facebook.getText() + "] [" + mobile.getText() + "]");
        assertEquals("Login with Facebook", facebook.getText().toString());
        assertEquals("Login with Mobile", mobile.getText().toString());
    }
}
