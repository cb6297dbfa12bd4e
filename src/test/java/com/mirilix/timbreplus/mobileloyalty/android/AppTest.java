/*
 * Base for the Robolectric UI tests. Before each test it points RestService at a StubServer,
 * resets that server and clears the app's static state, and after each test it tears down the
 * activities the test started. Subclasses start activities with start(), drive them with type()
 * and click(), and use the waitFor helpers to let the main looper run until a server answer has
 * been shown.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Constant;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Global;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;
import com.mirilix.timbreplus.mobileloyalty.android.models.UserProfile;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test against the stand-in back end, started here on a free port, with fresh app state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The field is static, so the server is started once and kept for later tests; reset() clears
     * what a test changed on it.
     */
    protected static StubServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = new StubServer(0);
            server.start();
        }
        server.reset();
        // Set before every test because a test may point the property elsewhere, and RestService
        // reads it on each request.
        System.setProperty(RestService.BASE_URL_SETTING, server.baseUrl());
        Variables.USER_PROFILE = null;
        Variables.LOGIN_TOKEN = null;
        Variables.HIDE_USER_PROFILE = false;
        Constant.SONG_URL = "";
        Constant.CREDIT_SYSTEM = true;
        // Global keeps a static instance; clearing its private field through reflection drops data
        // an earlier test left in it.
        java.lang.reflect.Field global = Global.class.getDeclaredField("instance");
        global.setAccessible(true);
        global.set(null, null);
        LoginManager.getInstance().setAccount(null);
        LoginManager.getInstance().logOut();
    }

    /** Ends the activities a test started, so that no timer of theirs runs on into the next test. */
    @After
    public void closeActivities() {
        for (ActivityController<?> controller : started) {
            // Steps through the lifecycle in the order the system uses when an activity is closed.
            controller.pause().stop().destroy();
        }
    }

    /** Starts activity with intent (null for none) as the system does and shows it. */
    protected <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible; the
        // controller is kept so that closeActivities can end it.
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Lets the main thread run until condition holds, while the server answers. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Retrofit posts its callbacks to the main looper, and here they run only when the
            // test idles it, so each pass idles before checking the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // The deadline is 10 seconds. The failure text includes the message of any dialog
                // on screen, so an error dialog shown in place of the expected result appears in
                // the report.
                fail("timed out waiting for " + what + "; dialog shows: " + dialogMessage());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The message of the dialog on screen, or null. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // android.R.id.message is the text view in which an AlertDialog shows its message; a
        // dialog without one yields null here.
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    protected static void waitForMessage(String message) {
        waitFor("message \"" + message + "\"", () -> message.equals(dialogMessage()));
    }

    /** Presses OK on the dialog on screen. */
    protected static void clickOk() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Works with both the framework AlertDialog and the support-library one, and any other
        // kind of dialog fails the cast. Idling afterwards runs the button's handler and whatever
        // it posts.
        int ok = DialogInterface.BUTTON_POSITIVE;
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(ok) : ((android.support.v7.app.AlertDialog) dialog).getButton(ok)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        field.setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until activity has started another activity of type next, and returns its intent. */
    protected static Intent waitForStart(Activity activity, Class<? extends Activity> next) {
        waitFor(next.getSimpleName() + " to start", () -> {
            // peek leaves the intent queued so the check can repeat; get at the end removes it, so
            // a later call sees the next start.
            Intent intent = shadowOf(activity).peekNextStartedActivity();
            return intent != null && intent.getComponent().getClassName().equals(next.getName());
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs member id in as a finished login leaves it: tokens issued and the profile saved. */
    protected static UserProfile signIn(String id) {
        // The server issues the pair for Variables.DEVICE_ID; index 0 becomes the api token and
        // index 1 the refresh token.
        String[] tokens = server.issueTokens(id, Variables.DEVICE_ID);
        UserProfile profile = new UserProfile(server.member(id).toJson());
        profile.api_token = tokens[0];
        profile.refresh_token = tokens[1];
        Variables.USER_PROFILE = profile;
        // The stored login token carries only member_id, and the profile is saved as Gson JSON
        // after the tokens are set on it.
        Helper.saveStringData(RuntimeEnvironment.getApplication(), "login_token", "{\"member_id\":\"" + id + "\"}");
        Helper.saveStringData(RuntimeEnvironment.getApplication(), "user_profile", new Gson().toJson(profile));
        return profile;
    }
}
