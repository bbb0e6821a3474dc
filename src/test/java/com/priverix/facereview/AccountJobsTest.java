/*
 * Tests account screens the way a user works them, through AppDriver: register through the dialog
 * form, log out to a guest, log in again, recover a password, edit, hibernate and delete a
 * profile, read the account summary, and recover from an unreachable server. register, logOut and
 * serverUser are static so the other test classes can reuse them. Each check first waits for the
 * app's state and then compares it with the backend's stored users.
 */
package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.dialog;
import static com.priverix.facereview.AppDriver.fillText;
import static com.priverix.facereview.AppDriver.pick;
import static com.priverix.facereview.AppDriver.press;
import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Destroys every MainActivity opened by the test, so background polling does not carry over
     * into the next test.
     */
    @org.junit.After
    public void closeApp() {
        AppDriver.closeAll();
    }

    /**
     * Appended to the names register makes, so two registrations in the same nanosecond still
     * differ.
     */
    static int counter;

    /** Registers a new account through the registration dialog, as a user fills it in. */
    static String register(AppDriver driver) throws Exception {
        return register(driver, form -> { });
    }

    interface FormStep {
        void fill(View form) throws Exception;
    }

    /**
     * Fills the registration dialog field by field, each through its own picker or text dialog,
     * and finishes on the congratulations dialog. The hook runs after the choice fields and before
     * the passwords, so it can check or change the form first. Returns the name, once the app is
     * logged in as that user.
     */
    static String register(AppDriver driver, FormStep more) throws Exception {
        String name = "user" + (System.nanoTime() % 1000000) + (counter++);
        // Tab 5 is the one that shows the register button to a guest.
        driver.tab(5);
        driver.activity.findViewById(R.id.formButtonRegisterNotLoggedIn).performClick();
        AppDriver.idle();
        View form = dialog().getWindow().getDecorView();
        // The form view and the dialog are the same newest dialog; the dialog is kept so the OK
        // press and nextDialog still point at it after picker dialogs have opened over it.
        Dialog registration = dialog();
        fillText(form.findViewById(R.id.reg_name), name);
        fillText(form.findViewById(R.id.reg_email), name + "@example.com");
        pick(form.findViewById(R.id.reg_gender), driver.activity.getString(R.string.female));
        pick(form.findViewById(R.id.reg_country), "Hungary");
        pick(form.findViewById(R.id.reg_city), "Budapest");
        pick(form.findViewById(R.id.reg_age), "30");
        pick(form.findViewById(R.id.reg_sexual_orientation), driver.activity.getString(R.string.heterosexual));
        more.fill(form);
        fillText(form.findViewById(R.id.reg_passw), "secret1");
        fillText(form.findViewById(R.id.reg_passw_again), "secret1");
        press(registration, DialogInterface.BUTTON_POSITIVE);
        Dialog congratulations = AppDriver.nextDialog(registration);
        // AppDriver.text joins the visible texts with " | ", so element 1 is the second visible
        // text in the dialog, which must be the success message.
        assertEquals(driver.activity.getString(R.string.yourRegistrationWasSuccessful), AppDriver.text(congratulations.getWindow().getDecorView()).split(" \\| ")[1]);
        press(congratulations, DialogInterface.BUTTON_NEUTRAL);
        // Registration finishes in the background, so this waits until the app's own user data
        // names the new user.
        waitFor(() -> driver.app.isRegisteredLoggedin() && driver.app.getUserData() != null && name.equals(driver.app.getUserData().username));
        return name;
    }

    @Test
    public void registerANewAccountAndGetLoggedIn() throws Exception {
        AppDriver driver = new AppDriver();
        // Picks row 10 for height and weight, then reopens each field and chooses "later". The
        // server must end up with 0 for both, so the later choice clears the earlier pick.
        String name = register(driver, form -> {
            // News by e-mail is on until the user turns it off, and the box shows it.
            assertTrue(((android.widget.CheckBox) form.findViewById(R.id.reg_accept_email_notif)).isChecked());
            // A height and a weight chosen, then left for later after all.
            for (int field : new int[] { R.id.reg_height, R.id.reg_weight }) {
                form.findViewById(field).performClick();
                AppDriver.idle();
                android.widget.ListView rows = AppDriver.find(dialog().getWindow().getDecorView(), android.widget.ListView.class);
                rows.performItemClick(AppDriver.onScreen(rows, 10), 10, 10);
                AppDriver.idle();
                form.findViewById(field).performClick();
                AppDriver.idle();
                dialog().findViewById(R.id.chooseLaterButton).performClick();
                AppDriver.idle();
            }
        });
        assertEquals(name, driver.app.getUserData().username);
        assertEquals("BUD", serverUser(name).city);
        assertEquals(0, serverUser(name).height);
        assertEquals(0, serverUser(name).weight);
    }

    /**
     * Logging out leaves a guest session, which is why isLoggedIn stays true while
     * isRegisteredLoggedin turns false. The tab is opened again so the guest's buttons are on
     * screen for the caller.
     */
    static void logOut(AppDriver driver) throws Exception {
        driver.tab(5);
        driver.activity.findViewById(R.id.personalLogoutButton).performClick();
        AppDriver.idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> driver.app.isLoggedIn() && !driver.app.isRegisteredLoggedin());
        driver.tab(5);
    }

    /** The message of an alert dialog. */
    static String message(Dialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void logOutToAGuestThenLogInAgainAfterAMistakeInTheName() throws Exception {
        AppDriver driver = new AppDriver();
        String name = register(driver);
        logOut(driver);
        driver.activity.findViewById(R.id.formButtonLoginLogoutNotLoggedIn).performClick();
        AppDriver.idle();
        Dialog login = dialog();
        // "x!" is refused as a name, and the error dialog's message joins the two strings with a
        // single space.
        AppDriver.type(login.getWindow().getDecorView(), R.id.loginNameField, "x!");
        AppDriver.type(login.getWindow().getDecorView(), R.id.loginPasswField, "secret1");
        press(login, DialogInterface.BUTTON_POSITIVE);
        Dialog error = AppDriver.nextDialog(login);
        assertEquals(driver.activity.getString(R.string.illegal_name) + " " + driver.activity.getString(R.string.check_and_try_again), message(error));
        // The negative button on the error dialog reopens a fresh login dialog, which nextDialog
        // picks up.
        press(error, DialogInterface.BUTTON_NEGATIVE);

        Dialog again = AppDriver.nextDialog(error);
        AppDriver.type(again.getWindow().getDecorView(), R.id.loginNameField, name);
        AppDriver.type(again.getWindow().getDecorView(), R.id.loginPasswField, "secret1");
        press(again, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> driver.app.isRegisteredLoggedin() && driver.app.getUserData() != null && name.equals(driver.app.getUserData().username));
        // After a login the app switches to tab 0.
        waitFor(() -> AppDriver.selectedTab(driver.activity) == 0);
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCodeAndLogsIn() throws Exception {
        AppDriver driver = new AppDriver();
        String name = register(driver);
        logOut(driver);
        String email = name + "@example.com";

        // The server prints the reset code to standard output, so output is captured until that
        // line appears. The finally block restores the original stream even when the wait fails.
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream out = System.out;
        System.setOut(new java.io.PrintStream(printed, true));
        driver.activity.findViewById(R.id.formButtonForgottenPassword).performClick();
        AppDriver.idle();
        Dialog steps = dialog();
        try {
            steps.findViewById(R.id.password_recovery_step_1_button).performClick();
            Dialog mail = AppDriver.nextDialog(steps);
            fillText(mail.findViewById(R.id.password_recovery_email_field), email);
            mail.findViewById(R.id.password_recovery_email_entry_button).performClick();
            waitFor(() -> printed.toString().contains("Password reset code for " + email));
        } finally {
            System.setOut(out);
        }
        String code = printed.toString().replaceAll("(?s).*Password reset code for " + email + ": (\\d{6}).*", "$1");

        // The steps dialog stays open behind the e-mail dialog, so its second step can be used
        // next.
        assertTrue(steps.isShowing());
        steps.findViewById(R.id.password_recovery_step_2_button).performClick();
        Dialog reset = AppDriver.nextDialog(steps);
        fillText(reset.findViewById(R.id.password_recovery_code_entry_email_field), email);
        fillText(reset.findViewById(R.id.password_recovery_code_entry_code_field), code);
        fillText(reset.findViewById(R.id.password_recovery_code_entry_password_field), "newsecret");
        fillText(reset.findViewById(R.id.password_recovery_code_entry_password_repeat_field), "newsecret");
        reset.findViewById(R.id.password_recovery_code_entry_button).performClick();
        waitFor(() -> driver.app.isRegisteredLoggedin() && driver.app.getUserData() != null && name.equals(driver.app.getUserData().username));
    }

    /**
     * Reads the backend's live user list and returns null when no user has the name, which the
     * deletion check relies on.
     */
    static backend.BackendServer.User serverUser(String name) {
        return TestServer.SERVER.getUsers().stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
    }

    @Test
    public void editMyProfileHibernateAndWakeItThenDeleteMyAccount() throws Exception {
        AppDriver driver = new AppDriver();
        String name = register(driver);
        driver.tab(5);

        driver.activity.findViewById(R.id.formButtonUpdateProfile).performClick();
        AppDriver.idle();
        Dialog first = dialog();
        pick(first.findViewById(R.id.profileLikesPublic), driver.activity.getString(R.string.no));
        press(first, DialogInterface.BUTTON_POSITIVE);
        // The first save changes only the likes setting, so the description must still be null on
        // the server.
        waitFor(() -> !serverUser(name).likesPublic);
        assertEquals("no description was written", null, serverUser(name).description);

        driver.activity.findViewById(R.id.formButtonUpdateProfile).performClick();
        AppDriver.idle();
        Dialog profile = dialog();
        fillText(profile.findViewById(R.id.profileDescription), "I like hiking");
        press(profile, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "I like hiking".equals(serverUser(name).description));
        waitFor(() -> "I like hiking".equals(driver.app.getUserData().userDescription));

        // Turns hibernation on and then off again. Each toggle first shows an info dialog; after
        // it closes, the yes/no list is already open, so pick gets null and clicks no field.
        for (boolean hibernate : new boolean[] {true, false}) {
            driver.activity.findViewById(R.id.formButtonUpdateProfile).performClick();
            AppDriver.idle();
            Dialog edit = dialog();
            edit.findViewById(R.id.profileHibernate).performClick();
            AppDriver.idle();
            Dialog info = AppDriver.nextDialog(edit);
            assertTrue(AppDriver.text(info.getWindow().getDecorView()).contains(driver.activity.getString(
                    hibernate ? R.string.profile_hibernation_enable_info : R.string.profile_hibernation_disable_info)));
            press(info, DialogInterface.BUTTON_NEUTRAL);
            pick(null, driver.activity.getString(hibernate ? R.string.yes : R.string.no));
            press(edit, DialogInterface.BUTTON_POSITIVE);
            // Waits until both the server and the app's cached user data show the new state.
            waitFor(() -> serverUser(name).hibernated == hibernate && driver.app.getUserData().hibernated == hibernate);
        }

        driver.activity.findViewById(R.id.formButtonUpdateProfile).performClick();
        AppDriver.idle();
        Dialog again = dialog();
        // Reopening the editor must show the saved description, read back from the app.
        assertTrue(AppDriver.text(again.getWindow().getDecorView()).contains("I like hiking"));
        again.findViewById(R.id.profileDeleteButton).performClick();
        AppDriver.idle();
        press(AppDriver.nextDialog(again), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !driver.app.isRegisteredLoggedin());
        // After the delete is confirmed the app drops back to a guest and the server no longer has
        // the user.
        assertEquals(null, serverUser(name));
    }

    @Test
    public void myAccountSummaryAndTheAboutDialog() throws Exception {
        AppDriver driver = new AppDriver();
        String name = register(driver);
        driver.tab(5);
        String screen = driver.screen();
        assertTrue(screen, screen.contains(driver.activity.getString(R.string.personal_welcome, name)));
        // A new account shows three photo uploads still available.
        assertTrue(screen, screen.contains(driver.activity.getString(R.string.photoUploadAvailableARG, "3")));

        driver.activity.findViewById(R.id.personalAbout).performClick();
        AppDriver.idle();
        String about = AppDriver.text(dialog().getWindow().getDecorView());
        assertTrue(about, about.contains(driver.activity.getString(R.string.help_version, "1.0")));
    }

    @Test
    public void anUnreachableServerOpensTheRetryScreenWhichLogsInAgainOrExits() throws Exception {
        // Starting and then stopping the server makes the first login fail, so MainActivity opens
        // the retry screen.
        TestServer.start();
        TestServer.SERVER.stop();
        MainActivity activity;
        android.content.Intent retry;
        try {
            activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);
            retry = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(RetryConnectionActivity.class.getName(), retry.getComponent().getClassName());
            assertTrue(!((FaceReviewApplication) activity.getApplication()).isLoggedIn());
        } finally {
            // Restarts the server on its configured port even if the checks fail, so later tests
            // still reach it.
            TestServer.SERVER.start(Integer.getInteger("backend.port"));
        }
        RetryConnectionActivity retryScreen = org.robolectric.Robolectric.buildActivity(RetryConnectionActivity.class, retry).setup().get();
        retryScreen.findViewById(R.id.retry_btn).performClick();
        // The retry button logs in again and finishes the retry screen once that works.
        waitFor(retryScreen::isFinishing);
        assertTrue(((FaceReviewApplication) activity.getApplication()).isLoggedIn());

        RetryConnectionActivity again = org.robolectric.Robolectric.buildActivity(RetryConnectionActivity.class, retry).setup().get();
        // Pressing back on a second retry screen ends the app by finishing the MainActivity below
        // it.
        again.onBackPressed();
        AppDriver.idle();
        assertTrue(activity.isFinishing());
    }
}
