/*
 * Drives HomeActivity for member 1001, signed in through signIn, against the StubServer. Results
 * are checked both on screen and in the server's recorded state. Failure paths come from pointing
 * the base URL at a path under "down/" or from turning Constant.CREDIT_SYSTEM off.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirilix.timbreplus.mobileloyalty.android.generic.Constant;
import com.mirilix.timbreplus.mobileloyalty.android.rest.RestService;

import org.junit.Test;

import java.time.Duration;

public class HomeTest extends AppTest {

    private HomeActivity home() {
        // Signing in first means the stored profile and tokens exist before the activity is
        // created.
        signIn("1001");
        return start(HomeActivity.class, null);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsMemberBalanceAndQrCode() {
        HomeActivity activity = home();
        // The remaining checks run only after the barcode image has become a bitmap.
        waitFor("the QR code", () -> ((ImageView) activity.findViewById(R.id.img_barcode)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Jane Tan", text(activity, R.id.txt_name));
        assertEquals("$ 100.00", text(activity, R.id.txt_value));
        assertEquals("24 Jul 1990 91234567 jane.tan@example.com",
                text(activity, R.id.txt_dob) + " " + text(activity, R.id.txt_contact) + " " + text(activity, R.id.txt_email));
        assertEquals("Balance $ 100.00", activity.getSupportActionBar().getSubtitle().toString());

        // A local broadcast with action "notification" and a message extra must show up as a
        // dialog with that message.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("notification").putExtra("message", "Your top-up has arrived."));
        waitForMessage("Your top-up has arrived.");
    }

    @Test
    public void balanceMissingFromTheAnswersIsAskedForAFewTimesThenReported() {
        Constant.CREDIT_SYSTEM = false;
        home();
        waitForMessage("Unable to retrieve points balance.");
    }

    @Test
    public void hideToggleMasksAndShowsPersonalDetails() {
        HomeActivity activity = home();
        // Menu item 1 toggles masking: the first click shows six asterisks in each field, and the
        // second brings the values back.
        shadowOf(activity).clickMenuItem(1);
        assertEquals("****** ****** ******", text(activity, R.id.txt_dob) + " " + text(activity, R.id.txt_contact) + " " + text(activity, R.id.txt_email));
        shadowOf(activity).clickMenuItem(1);
        assertEquals("24 Jul 1990 91234567", text(activity, R.id.txt_dob) + " " + text(activity, R.id.txt_contact));
    }

    @Test
    public void editProfileSavesEmailAndContact() {
        HomeActivity activity = home();
        shadowOf(activity).clickMenuItem(2);
        // Robolectric records a start-for-result instead of launching it, so the test starts the
        // editor from the same intent and later feeds the result back by hand.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditProfileActivity editor = start(EditProfileActivity.class, edit);

        // An empty email is refused on the form with a field error, before anything is saved.
        type(editor, R.id.txt_email, "");
        click(editor, R.id.btn_save);
        assertEquals("Email is required", ((EditText) editor.findViewById(R.id.txt_email)).getError().toString());

        type(editor, R.id.txt_email, "jane@example.org");
        type(editor, R.id.txt_contact, "97770000");
        click(editor, R.id.btn_save);
        waitForMessage("Update profile details successfully.");
        clickOk();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The server's member record shows that both values were sent.
        assertEquals("jane@example.org 97770000", server.member("1001").email + " " + server.member("1001").contact);

        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, null);
        assertEquals("97770000 jane@example.org", text(activity, R.id.txt_contact) + " " + text(activity, R.id.txt_email));
    }

    /** Drags row from its right edge to the left, as a finger does, with the screen drawn after each move. */
    private static void swipeLeft(RecyclerView list, int row) {
        View item = list.getChildAt(row);
        // Touches at mid-height of the row. With a row width of 1000, step 0 presses at x 995 and
        // steps 1 to 10 move 100 each to x -5. Step 11 lifts at -5 too, because the offset is
        // capped at 10 steps. Events are 10 ms apart, and each waits 20 ms of looper time.
        float y = item.getTop() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 11; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, action, item.getRight() - 5 - Math.min(step, 10) * item.getWidth() / 10f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Drawing into a throwaway bitmap runs the list's drawing code after each move, as a
            // screen would.
            list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    private static void tap(RecyclerView list, float x, float y) {
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Swipes the first row open and taps the Delete button that it shows. */
    private static void deleteFirstBySwipe(RecyclerView list) {
        swipeLeft(list, 0);
        View row = list.getChildAt(0);
        // Taps 10 px in from the right edge of the opened row, where its Delete button shows.
        tap(list, row.getRight() - 10, row.getTop() + row.getHeight() / 2f);
    }

    private static RecyclerView notifications(HomeActivity activity, int rows) {
        click(activity, R.id.btn_notifications);
        // Once the button has been clicked, the list is the first child of the fragment container.
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.home_fragment_container)).getChildAt(0);
        waitFor(rows + " notifications", () -> list.getAdapter() != null && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void notificationsListDeleteBySwipeAndView() {
        HomeActivity activity = home();
        RecyclerView list = notifications(activity, 2);
        assertEquals("Welcome", ((TextView) list.getChildAt(0).findViewById(R.id.txt_title)).getText().toString());

        // The test expects requests to this address to fail; RestService builds a new client for
        // it on the next call.
        System.setProperty(RestService.BASE_URL_SETTING, server.baseUrl() + "down/");
        deleteFirstBySwipe(list);
        waitForMessage("Unable to delete notification.");
        clickOk();
        // A fixed copy for the lambda, since list is reassigned below.
        RecyclerView shown = list;
        waitFor("the notifications to stay on screen", () -> shown.getChildCount() == 2);
        System.setProperty(RestService.BASE_URL_SETTING, server.baseUrl());

        deleteFirstBySwipe(list);
        waitForMessage("Delete notification successfully.");
        clickOk();
        // Reopening loads the list again, which should now have one row.
        list = notifications(activity, 1);

        list.getChildAt(0).performClick();
        // Opening a row shows its full text at once, so no wait is needed.
        assertEquals("Drinks are half price from 5pm to 7pm this week.", dialogMessage());
    }

    @Test
    public void songDedicationIsSent() {
        HomeActivity activity = home();
        click(activity, R.id.btn_song);
        // Submitting needs the dedication address from the server, so the test waits until
        // Constant.SONG_URL is filled.
        waitFor("the dedication address", () -> !Constant.SONG_URL.isEmpty());
        click(activity, R.id.btn_submit);
        waitForMessage("Unable to send song dedication with empty form.");

        type(activity, R.id.txt_text, "Happy birthday Mum - Moon River");
        // The text has 31 characters and the counter reads 129, which is 160 minus 31.
        assertEquals("129", text(activity, R.id.txt_count));
        click(activity, R.id.btn_submit);
        waitForMessage("Song dedication sent successfully!");
        // The server recorded the form: number holds the member's email, and message holds the
        // typed text.
        assertEquals("{\"number\":\"jane.tan@example.com\",\"message\":\"Happy birthday Mum - Moon River\"}",
                server.songDedications().get(0).toString());
        // The field is emptied after a successful send.
        assertEquals("", text(activity, R.id.txt_text));
    }
}
