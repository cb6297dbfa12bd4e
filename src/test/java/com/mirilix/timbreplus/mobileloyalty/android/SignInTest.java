/*
 * Drives the login activity against the stub server from AppTest. The server hands out one-time
 * codes through lastOtp and exposes stored members through member. It covers mobile and Facebook
 * sign-in, the code check, registration with consent rows, and restoring or refusing a saved
 * session. Screens change after posted work, so each step waits for a view from the next screen
 * before typing or tapping. A Facebook login signs in whichever account was set on LoginManager
 * before the button is tapped.
 */
package com.mirilix.timbreplus.mobileloyalty.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.login.LoginManager;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Helper;
import com.mirilix.timbreplus.mobileloyalty.android.generic.Variables;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

public class SignInTest extends AppTest {

    private LoginActivity launch() {
        return start(LoginActivity.class, null);
    }

    /** From the contact screen to the one-time code screen for contact. */
    private void enterContact(LoginActivity activity, String contact) {
        // Polls rather than assumes, because the contact field only exists once the contact screen
        // has replaced the previous one.
        waitFor("the contact screen", () -> activity.findViewById(R.id.txt_contact) != null);
        type(activity, R.id.txt_contact, contact);
        click(activity, R.id.btn_submit);
        waitFor("the code screen", () -> activity.findViewById(R.id.txt_otp) != null);
    }

    /** From the login screen through the mobile button to the one-time code screen for contact. */
    private LoginActivity mobileLoginUpToOtp(String contact) {
        LoginActivity activity = launch();
        click(activity, R.id.mobile_login_button);
        enterContact(activity, contact);
        return activity;
    }

    private void enterOtp(LoginActivity activity, String otp) {
        type(activity, R.id.txt_otp, otp);
        click(activity, R.id.btn_submit);
    }

    /** Picks item from the list dialog that a tap on field opens. */
    private void pick(LoginActivity activity, int field, String item) {
        click(activity, field);
        // The list is read from the latest dialog, so it must be the one this tap opened. If no
        // entry's text matches, nothing is picked and nothing fails here.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
    }

    private void waitForPdpa(LoginActivity activity) {
        // Consent rows are tagged "pdpa_" plus their id. The row for id 5 appearing is taken as
        // the sign that the rows have arrived.
        waitFor("the PDPA rows", () -> activity.findViewById(R.id.ll_content).findViewWithTag("pdpa_5") != null);
    }

    private CheckedTextView pdpaTick(LoginActivity activity, int id) {
        // findViewWithTag returns null when no row has that tag.
        return ((LinearLayout) activity.findViewById(R.id.ll_content)).findViewWithTag("pdpa_" + id);
    }

    @Test
    public void knownNumberLogsInAndReachesHome() {
        // 91234567 belongs to the known member 1001, so a correct code goes straight to Home
        // without the register form.
        LoginActivity activity = mobileLoginUpToOtp("91234567");
        enterOtp(activity, server.lastOtp("91234567"));
        waitForStart(activity, HomeActivity.class);
        assertEquals("1001", Variables.USER_PROFILE.id);
        assertEquals("Jane", Variables.USER_PROFILE.first_name);
        assertTrue(Helper.loadStringData(RuntimeEnvironment.getApplication(), "login_token").contains("1001"));
    }

    @Test
    public void newNumberRegistersWithConsentsAndReachesHome() {
        LoginActivity activity = mobileLoginUpToOtp("90001111");
        enterOtp(activity, server.lastOtp("90001111"));
        // An unknown number leads to the register form with the contact already filled in.
        waitFor("the register form", () -> activity.findViewById(R.id.btn_register) != null);
        assertEquals("90001111", ((EditText) activity.findViewById(R.id.txt_contact)).getText().toString());

        pick(activity, R.id.txt_title, "Mrs");
        type(activity, R.id.txt_first_name, "Mei");
        type(activity, R.id.txt_last_name, "Lim");
        pick(activity, R.id.txt_gender, "Female");
        click(activity, R.id.txt_dob);
        AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) dateDialog.findViewById(R.id.datePicker)).updateDate(1995, 6, 24);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(activity, R.id.txt_email, "mei.lim@example.com");
        waitForPdpa(activity);
        pdpaTick(activity, 5).performClick();
        click(activity, R.id.btn_register);

        waitForStart(activity, HomeActivity.class);
        StubServer.Member member = server.member("1100");
        assertEquals("Mrs Mei Lim F mei.lim@example.com 90001111 24/07/1995",
                String.join(" ", member.title, member.first_name, member.last_name, member.gender, member.email, member.contact, member.dob));
        // The consent answers are sent as JSON for ids 3, 4 and 5, after only row 5 was tapped.
        assertEquals("[{\"id\":3,\"result\":0},{\"id\":4,\"result\":1},{\"id\":5,\"result\":0}]", member.consent_result);
        // The referral value sent is the SHA-256 of the contact number.
        assertEquals(Helper.sha256("90001111"), member.member_referral);
    }

    @Test
    public void newFacebookUserRegistersFromPrefilledForm() throws Exception {
        LoginManager.getInstance().setAccount(new JSONObject("{\"id\":\"700001\",\"first_name\":\"Ana\",\"last_name\":\"Cruz\","
                + "\"email\":\"ana@example.com\",\"birthday\":\"03/15/1993\",\"gender\":\"female\",\"third_party_id\":\"tp-1\","
                + "\"picture\":{\"data\":{\"url\":\"" + server.baseUrl() + "ana.png\"}}}"));
        LoginActivity activity = launch();
        click(activity, R.id.fb_login_button);
        enterContact(activity, "90002222");
        enterOtp(activity, server.lastOtp("90002222"));
        waitFor("the register form", () -> activity.findViewById(R.id.btn_register) != null);

        assertEquals("Ana", ((EditText) activity.findViewById(R.id.txt_first_name)).getText().toString());
        // The birthday 03/15/1993 is shown as 1993-03-15 and stored as 15/03/1993. The gender
        // "female" is shown as "Female".
        assertEquals("1993-03-15", ((EditText) activity.findViewById(R.id.txt_dob)).getText().toString());
        assertEquals("Female", ((EditText) activity.findViewById(R.id.txt_gender)).getText().toString());
        // The account gives no title, so the title is still picked by hand. No consent row is
        // tapped before registering.
        pick(activity, R.id.txt_title, "Ms");
        waitForPdpa(activity);
        click(activity, R.id.btn_register);

        waitForStart(activity, HomeActivity.class);
        StubServer.Member member = server.member("1100");
        assertEquals("700001 tp-1 Ana ana@example.com 15/03/1993",
                String.join(" ", member.fb_id, member.third_party_id, member.first_name, member.email, member.dob));
    }

    @Test
    public void knownMemberLinksFacebookOnFirstFacebookLogin() throws Exception {
        LoginManager.getInstance().setAccount(new JSONObject("{\"id\":\"700002\",\"first_name\":\"Jane\",\"last_name\":\"Tan\","
                + "\"email\":\"jane.tan@example.com\",\"picture\":{\"data\":{\"url\":\"" + server.baseUrl() + "jane.png\"}}}"));
        LoginActivity activity = launch();
        click(activity, R.id.fb_login_button);
        enterContact(activity, "91234567");
        enterOtp(activity, server.lastOtp("91234567"));

        waitForStart(activity, HomeActivity.class);
        // Polls because the Facebook id and photo may only be stored after Home has started.
        waitFor("the Facebook id to be linked", () -> "700002".equals(server.member("1001").fb_id));
        assertEquals(server.baseUrl() + "jane.png", server.member("1001").fb_photo);
    }

    @Test
    public void savedSessionSignsInAgain() {
        signIn("1001");
        // Clearing the profile makes the launch rebuild it from the saved session instead of the
        // in-memory one.
        Variables.USER_PROFILE = null;
        LoginActivity activity = launch();
        // With a saved session the login container never appears, and the activity goes on to
        // Home.
        assertNull(activity.findViewById(R.id.login_fragment_container));
        waitForStart(activity, HomeActivity.class);
        assertEquals("jane.tan@example.com", Variables.USER_PROFILE.email);
        assertTrue(Helper.loadStringData(RuntimeEnvironment.getApplication(), "login_token").contains("1001"));
    }

    @Test
    public void refusedSavedSessionReturnsToLogin() {
        signIn("1001");
        // Replaces the saved profile with tokens the server refuses, which clears login_token and
        // brings back the login screen after OK.
        Helper.saveStringData(RuntimeEnvironment.getApplication(), "user_profile",
                "{\"id\":\"1001\",\"first_name\":\"Jane\",\"last_name\":\"Tan\",\"email\":\"jane.tan@example.com\",\"api_token\":\"old\",\"refresh_token\":\"old\"}");
        LoginActivity activity = launch();
        waitForMessage("User token invalid, please login again");
        assertNull(Helper.loadStringData(RuntimeEnvironment.getApplication(), "login_token"));
        clickOk();
        LoginActivity again = start(LoginActivity.class, waitForStart(activity, LoginActivity.class));
        assertNotNull(again.findViewById(R.id.mobile_login_button));
    }

    @Test
    public void leavingTheRegisterFormBeforeItsConsentsArriveIsSafe() {
        LoginActivity activity = mobileLoginUpToOtp("90004444");
        enterOtp(activity, server.lastOtp("90004444"));
        // The server's code for this number becomes null once it has been checked.
        waitFor("the code to be checked", () -> server.lastOtp("90004444") == null);
        // Back is pressed while the test holds the server's monitor. The wait that follows then
        // gives 500 ms of wall-clock time for a late consents reply to reach the activity.
        synchronized (server) {
            waitFor("the register form", () -> activity.findViewById(R.id.btn_register) != null);
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 500;
        waitFor("the consents to be answered", () -> System.currentTimeMillis() > end);
        // Back returns to the code screen, and a consents reply arriving after that must leave it
        // in place.
        assertNotNull(activity.findViewById(R.id.txt_otp));
    }

    @Test
    public void suspendedWrongCodeAndMissingFieldsAreRefusedAndANewCodeCanBeAsked() {
        LoginActivity suspended = launch();
        click(suspended, R.id.mobile_login_button);
        type(suspended, R.id.txt_contact, "98887777");
        click(suspended, R.id.btn_submit);
        // 98887777 is refused as suspended at the contact step, before any code is sent.
        waitForMessage("Member has been suspended.");

        LoginActivity activity = mobileLoginUpToOtp("90003333");
        String otp = server.lastOtp("90003333");
        // Picks a code certain to differ from the real one, whatever the real one is.
        enterOtp(activity, otp.equals("000000") ? "111111" : "000000");
        waitForMessage("Unable to verify otp.");

        clickOk();
        click(activity, R.id.btn_resend);
        // Resend must yield a different code, and only the new code is entered.
        waitFor("a new code", () -> !otp.equals(server.lastOtp("90003333")));
        enterOtp(activity, server.lastOtp("90003333"));
        waitFor("the register form", () -> activity.findViewById(R.id.btn_register) != null);
        click(activity, R.id.btn_register);
        // Registering with empty fields is refused, with the error placed on the title first.
        assertEquals("Title is required", ((EditText) activity.findViewById(R.id.txt_title)).getError().toString());

        pick(activity, R.id.txt_title, "Mr");
        type(activity, R.id.txt_first_name, "Tom");
        type(activity, R.id.txt_last_name, "Ng");
        pick(activity, R.id.txt_gender, "Male");
        type(activity, R.id.txt_email, "tom@example.com");
        waitForPdpa(activity);
        pdpaTick(activity, 4).performClick();
        click(activity, R.id.btn_register);
        // Tapping row 4 makes the form refuse with an error on that row, so member 1100 is never
        // created.
        assertEquals("Check is required", pdpaTick(activity, 4).getError().toString());
        assertNull(server.member("1100"));
    }
}
