/*
 * Drives MainActivity under Robolectric against the shared in-process server. The server is
 * started once per class before the activity is built. The test then polls the main looper until
 * the application reports a login, clicks each tab in turn and checks that the fragment tagged
 * "tab" plus that index is shown. Finally it returns to the first tab, prints the visible text and
 * writes a PNG screenshot of the window.
 */
package com.priverix.facereview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The app's start as a user sees it: MainActivity comes up, logs in as a guest against the
 * replacement server, shows the flirt tab, and every tab opens when selected.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @BeforeClass
    public static void startServer() {
        // Touching TestServer runs its static initialiser, which binds the server and sets
        // facereview.server before any activity exists; the method body itself is empty.
        TestServer.start();
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 rounds with 25 ms sleeps, about five seconds, and runs whatever is
        // queued on the main looper each round so posted callbacks can finish; the closing assert
        // fails the test if the condition never became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static void collectText(View view, StringBuilder out) {
        // A view that is invisible or gone is skipped together with its whole subtree, and text
        // views with empty text add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectText(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void startsWithAGuestLoginAndOpensEveryTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        final FaceReviewApplication app = (FaceReviewApplication) activity.getApplication();
        waitFor(app::isLoggedIn);
        assertTrue(TestServer.SERVER.getUsers().size() > 0);
        assertEquals(0, AppDriver.selectedTab(activity));

        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mainTabs);
        for (int tab = 0; tab < tabs.getChildCount(); tab++) {
            // Relies on child i of mainTabs being tab i. The idle() call runs the click's queued
            // work, including the fragment change, before the checks.
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, AppDriver.selectedTab(activity));
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("tab" + tab).isVisible());
        }
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder screen = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), screen);
        System.out.println("First screen: " + screen);
        android.view.View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and the relative path below resolves
        // against the test run's working directory.
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(shot));
        java.io.File file = new java.io.File("target/first-screen.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            shot.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
