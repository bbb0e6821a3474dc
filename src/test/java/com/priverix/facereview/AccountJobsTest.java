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

    static int counter;

    /** Registers a new account through the registration dialog, as a user fills it in. */
    static String register(AppDriver driver) throws Exception {
        String name = "user" + (System.nanoTime() % 1000000) + (counter++);
        driver.tab(5);
        driver.activity.findViewById(R.id.formButtonRegisterNotLoggedIn).performClick();
        AppDriver.idle();
        View form = dialog().getWindow().getDecorView();
        Dialog registration = dialog();
        fillText(form.findViewById(R.id.reg_name), name);
        fillText(form.findViewById(R.id.reg_email), name + "@example.com");
        pick(form.findViewById(R.id.reg_gender), driver.activity.getString(R.string.female));
        pick(form.findViewById(R.id.reg_country), "Hungary");
        pick(form.findViewById(R.id.reg_city), "Budapest");
        pick(form.findViewById(R.id.reg_age), "30");
        pick(form.findViewById(R.id.reg_sexual_orientation), driver.activity.getString(R.string.heterosexual));
        fillText(form.findViewById(R.id.reg_passw), "secret1");
        fillText(form.findViewById(R.id.reg_passw_again), "secret1");
        press(registration, DialogInterface.BUTTON_POSITIVE);
        Dialog congratulations = AppDriver.nextDialog(registration);
        assertEquals(driver.activity.getString(R.string.yourRegistrationWasSuccessful), AppDriver.text(congratulations.getWindow().getDecorView()).split(" \\| ")[1]);
        press(congratulations, DialogInterface.BUTTON_NEUTRAL);
        waitFor(driver.app::isRegisteredLoggedin);
        return name;
    }

    @Test
    public void registerANewAccountAndGetLoggedIn() throws Exception {
        AppDriver driver = new AppDriver();
        String name = register(driver);
        assertEquals(name, driver.app.getUserData().username);
        assertEquals("BUD", TestServer.SERVER.getUsers().stream().filter(u -> u.username.equals(name)).findFirst().get().city);
    }
}
