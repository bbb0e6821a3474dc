/*
 * Checks the small pieces the job tests depend on, each one called directly against the
 * Robolectric application context instead of through screens. The shared TestServer is started
 * once before any test, for the login test, which is the only one that talks to it. The other
 * tests read string resources, assets and layouts through the context field.
 */
package com.priverix.facereview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.mashape.client.http.MashapeCallback;
import com.mashape.client.http.MashapeResponse;
import com.priverix.facereview.data.City;
import com.priverix.facereview.data.CityReader;
import com.priverix.facereview.data.ErrorCodes;
import com.priverix.facereview.data.LoginRequest;
import com.priverix.facereview.data.UserfriendlyTimeFormat;
import com.priverix.facereview.data.Validator;
import com.priverix.facereview.fragments.tabs.FetchBestGridClosure;

import hu.obteren.facereview.data.image.ImageDetailsList;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: messages looked up by name, input checks, the login before a call,
 * the city lookup from the assets, the time texts, and every layout inflating.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * The application object, which the login test casts to FaceReviewApplication to read its
     * login state and its DAO.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void serverErrorCodesShowTheirMessageFromTheStringResources() {
        // Exact English texts are compared, so codes 602 and 603 must resolve to the default
        // string resources.
        assertEquals("Invalid username or password", ErrorCodes.getErrorCodeKeyById(602).getDisplayValue(context));
        assertEquals("Your account was blocked because you violated the terms of use", ErrorCodes.getErrorCodeKeyById(603).getDisplayValue(context));
    }

    @Test
    public void loginChecksNameThenPasswordAndSaysWhich() {
        Validator validator = new Validator();
        try {
            // A 2-character name fails on the name even though the password is valid, so the name
            // is checked first; the exception message says which field failed.
            validator.validateLogin(context, "ab", "secret");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(context.getString(R.string.illegal_name), e.getMessage());
        }
        try {
            // With a valid name, a password containing a space and '!' fails on the password
            // instead.
            validator.validateLogin(context, "alice", "bad password!");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals(context.getString(R.string.illegal_password), e.getMessage());
        }
        // The valid pair must not throw; reaching the end of the test is the assertion.
        validator.validateLogin(context, "alice", "secret");
    }

    @Test
    public void aCallMadeWhileLoggedOutLogsInFirst() throws Exception {
        FaceReviewApplication app = (FaceReviewApplication) context;
        // The shared application has to start logged out, or the test would not show that a login
        // happens first.
        assertTrue(!app.isLoggedIn());
        // A latch and a reference carry the asynchronous outcome back to the test thread; both
        // callbacks count down, so an error also ends the wait.
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<Object> result = new AtomicReference<>();
        MashapeCallback<ImageDetailsList> callback = new MashapeCallback<ImageDetailsList>() {
            @Override
            public void requestCompleted(MashapeResponse<ImageDetailsList> response) {
                result.set(response.getBody());
                done.countDown();
            }

            @Override
            public void errorOccurred(Exception e) {
                result.set(e);
                done.countDown();
            }
        };
        // Drives LoginRequest by hand with the DAO, the callback and a FetchBestGridClosure over
        // the same two; the test expects an ImageDetailsList, not an exception, and a logged-in
        // app afterward.
        LoginRequest.aspectOf().ajc$around$com_priverix_facereview_data_LoginRequest$1$cb0d53d6(app.getDao(), callback,
                new FetchBestGridClosure(new Object[] { null, app.getDao(), callback }));
        // Waits at most 20 seconds; the next assertion prints whatever arrived, including an
        // exception, as its failure message.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(String.valueOf(result.get()), result.get() instanceof ImageDetailsList);
        assertTrue(app.isLoggedIn());
    }

    @Test
    public void citiesAreFoundByCodeInTheirCountrysAssetUnderTheLocalName() {
        City city = CityReader.getCityByCode(context, "MUC", "DE");
        // The city comes back under its local spelling, and an unknown code gives null rather than
        // throwing.
        assertEquals("München", city.getName());
        assertEquals(null, CityReader.getCityByCode(context, "XXX", "DE"));
    }

    @Test
    public void messageTimesAreRelativeToNow() {
        long now = System.currentTimeMillis();
        // Passing now explicitly keeps the gap at exactly five minutes, however long the call
        // takes.
        assertEquals("5 minutes ago", UserfriendlyTimeFormat.formatMessageTime(context, now - 5 * 60 * 1000, now));
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // A themed wrapper lets layouts that refer to theme attributes resolve them while
        // inflating.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.Theme_Sherlock_Light));
        for (Field field : R.layout.class.getFields()) {
            if (field.getName().startsWith("abs__")) continue;
            // form_item alone is inflated with attachToRoot true, since a layout whose root is
            // <merge> can only be inflated that way; the others get a fresh FrameLayout only for
            // their layout params.
            boolean merge = field.getName().equals("form_item");
            // The field name is the failure message, so a layout that inflates to null is named.
            assertNotNull(field.getName(), inflater.inflate(field.getInt(null), new FrameLayout(inflater.getContext()), merge));
        }
    }
}
