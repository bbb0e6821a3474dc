/*
 * Drives the app in tests as a user would. Each instance starts the test server, opens a
 * MainActivity and waits for its login. The static helpers click views, fill the text and list
 * dialogs the app opens, and read the visible text of a view tree. Robolectric runs everything on
 * one main looper, so every action is followed by idle or waitFor, which run the tasks it queued.
 * Every opened activity is kept in a shared list until closeAll destroys it.
 */
package com.priverix.facereview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives the app as a user does: launches MainActivity, waits for its background work, finds
 * views and dialogs, and reads the screen.
 */
final class AppDriver {
    final MainActivity activity;
    final FaceReviewApplication app;
    final org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /**
     * Shared across tests and emptied only by closeAll, so a test that skips closeAll leaves its
     * activities running.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<MainActivity>> OPEN = new java.util.ArrayList<>();

    AppDriver() throws InterruptedException {
        TestServer.start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        OPEN.add(controller);
        activity = controller.get();
        app = (FaceReviewApplication) activity.getApplication();
        // Waits for the guest login the activity starts, so every test begins from a logged-in
        // guest.
        waitFor(app::isLoggedIn);
    }

    /** Closes the app's screens that a test opened, so their polling stops with the test. */
    static void closeAll() {
        // Walks each activity through pause, stop and destroy in that order, as the platform
        // would.
        for (org.robolectric.android.controller.ActivityController<MainActivity> controller : OPEN) controller.pause().stop().destroy();
        OPEN.clear();
    }

    /** The tab whose button shows as selected. */
    static int selectedTab(MainActivity activity) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.mainTabs);
        // Returns -1 when no tab button is selected.
        for (int i = 0; i < tabs.getChildCount(); i++) if (tabs.getChildAt(i).isSelected()) return i;
        return -1;
    }

    static void idle() {
        // Runs the tasks already queued on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 800 times, 25 ms apiece, or about 20 seconds. Each round moves the looper clock
     * for delayed tasks and sleeps for real, so background threads and the test server also get
     * time. A last idle and assertion fail the test if the condition never holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        idle();
        assertTrue("waited in vain", condition.getAsBoolean());
    }

    void tab(int tab) {
        ((ViewGroup) activity.findViewById(R.id.mainTabs)).getChildAt(tab).performClick();
        idle();
    }

    /** Waits for a dialog other than the given one to show, and gives it. */
    static Dialog nextDialog(Dialog previous) throws InterruptedException {
        // Compares by identity, so a dialog shown again under the same object does not count as
        // new.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Waits for a dialog that shows a view whose text starts with the given text, and gives that view. */
    static TextView dialogWithText(String start) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), start) != null);
        return withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), start);
    }

    /** The newest dialog that is showing. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no dialog", dialog != null && dialog.isShowing());
        return dialog;
    }

    /** Presses the dialog's button (DialogInterface.BUTTON_POSITIVE, _NEGATIVE, _NEUTRAL). */
    static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        idle();
    }

    /** Opens a field's text dialog, types the text and presses OK. */
    static void fillText(View field, String text) {
        field.performClick();
        idle();
        Dialog input = dialog();
        // The app's text dialogs share one input id; the text is set directly and confirmed with
        // OK.
        type(input.getWindow().getDecorView(), R.id.textInputField, text);
        press(input, DialogInterface.BUTTON_POSITIVE);
    }

    /** The row or cell at the position as it shows on screen, scrolled into view as a user would. */
    static View onScreen(android.widget.AbsListView list, int position) {
        // Selecting the position scrolls it into view, and 50 ms of looper time lets the list lay
        // the row out.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        // Child views are indexed from the first visible row: with position 10 and row 7 first on
        // screen, child 3 is taken.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        assertTrue("row " + position + " is on screen", child != null && child.isShown());
        return child;
    }

    /** Opens a field's list dialog and picks the row that shows the text. */
    static void pick(View field, String row) {
        // A null field means the list dialog is already open, so only the looper is run.
        if (field != null) field.performClick();
        idle();
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row fresh from the adapter, so rows that are not on screen can be
            // matched too.
            View item = list.getAdapter().getView(i, null, list);
            // text ends every piece with " |", so "30" matches a row that reads "30" but not one
            // that reads "300".
            if (text(item).startsWith(row + " |")) {
                list.performItemClick(onScreen(list, i), i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + row + " in " + text(list));
    }

    /** A quick horizontal swipe across the view: leftwards for the next item, rightwards for the previous. */
    static void swipe(View view, boolean leftwards) {
        // Moves from x 400 to 50 for a leftward swipe, through the midpoint 225, in 20 ms at a
        // fixed height of 200.
        long start = android.os.SystemClock.uptimeMillis();
        float from = leftwards ? 400 : 50, to = leftwards ? 50 : 400;
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, from, 200, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 10, android.view.MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 20, android.view.MotionEvent.ACTION_UP, to, 200, 0));
        idle();
    }

    /** The action bar's items as the activity makes them now. */
    static android.view.Menu menu(android.app.Activity activity) {
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(activity);
        // Asks the activity to create and then prepare its options menu, so items hidden or shown
        // at run time appear as they would in the action bar.
        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    /** Clicks the action bar item with the given title. */
    void menu(String title) {
        android.view.Menu menu = menu(activity);
        for (int i = 0; i < menu.size(); i++) {
            // contentEquals compares against the CharSequence title without needing a String.
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                ((org.robolectric.fakes.RoboMenuItem) menu.getItem(i)).click();
                idle();
                return;
            }
        }
        // Lists every title in the failure message so a wrong or changed title is easy to see.
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) titles.append(menu.getItem(i).getTitle()).append(", ");
        throw new AssertionError("no menu item " + title + " in " + titles);
    }

    /** The first view whose text starts with the given text. */
    static TextView withText(View root, String start) {
        // Searches depth first, checking a view before its children, so the topmost match in tree
        // order wins.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), start);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Same depth-first search as withText, matched by class instead of text; returns null when
     * nothing matches.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Sets the text without any click or dialog.
     */
    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are left out, and each text is followed by " | ", so a title and a message
        // give "Title | Message | ".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    String screen() {
        return text(activity.getWindow().getDecorView());
    }
}
