/*
 * End-to-end tests of the settings on tab 5: filters, notification switches, jumps between pages,
 * paid credits and timed ads. Each test registers a fresh account through an AppDriver and checks
 * the result both on screen and in the user record on TestServer. Helpers select a settings page
 * through the pager, read the value a form item shows, and count the "saved" toasts, so each
 * change can be awaited before the next one is made. The @After hook closes all drivers.
 */
package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.dialog;
import static com.priverix.facereview.AppDriver.pick;
import static com.priverix.facereview.AppDriver.press;
import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import java.awt.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @After
    public void closeApp() {
        AppDriver.closeAll();
    }

    /**
     * As the tests use them, page 0 holds the personal information and credits, page 1 the filters
     * and page 2 the notification switches.
     */
    static void settingsPage(AppDriver driver, int page) {
        driver.tab(5);
        ((ViewPager) driver.activity.findViewById(R.id.mainContent).findViewById(R.id.pager)).setCurrentItem(page);
        AppDriver.idle();
    }

    /**
     * Reads the settingValue text inside a form item, which is the value it shows after a pick.
     */
    static String value(AppDriver driver, int formItem) {
        return ((TextView) driver.activity.findViewById(formItem).findViewById(R.id.settingValue)).getText().toString();
    }

    /** Waits for the app to say that the filters were saved, which it says once per save. */
    static void saved(AppDriver driver, int times) throws InterruptedException {
        // times is cumulative: toasts from earlier saves stay in the shown list, so a test's third
        // save waits for at least 3.
        waitFor(() -> savedToasts(driver) >= times);
    }

    static long savedToasts(AppDriver driver) {
        // Counts every toast the application showed whose view is a ViewGroup with a TextView
        // first child reading preference_saved.
        return org.robolectric.Shadows.shadowOf(driver.app).getShownToasts().stream()
                .filter(t -> driver.activity.getString(R.string.preference_saved).equals(((TextView) ((android.view.ViewGroup) t.getView()).getChildAt(0)).getText().toString())).count();
    }

    @Test
    public void filtersAreSavedAppliedToTheFeedAndCleared() throws Exception {
        TestUsers alice = TestUsers.create("alice", "FEMALE");
        // alice (female) and bob (male) each have a photo, so the feed shows who passes the gender
        // filter.
        alice.upload(Color.PINK);
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);

        settingsPage(driver, 1);
        // Picking female saves once; the server then holds FEMALE under filterSex, and the form
        // shows the female label.
        pick(driver.activity.findViewById(R.id.formItemGender), driver.activity.getString(R.string.female));
        saved(driver, 1);
        assertEquals("FEMALE", AccountJobsTest.serverUser(me).prefs.get("filterSex"));
        assertEquals(driver.activity.getString(R.string.female), value(driver, R.id.formItemGender));
        driver.tab(0);
        GridView grid = (GridView) driver.activity.findViewById(R.id.thumbGridView);
        // The feed on tab 0 must show alice and not bob; a position below 0 means the user is
        // absent from the grid.
        waitFor(() -> FlirtJobsTest.position(grid, alice) >= 0 && FlirtJobsTest.position(grid, bob) < 0);

        settingsPage(driver, 1);
        // Germany adds filterCountry DE on top of the gender filter; with both set, the feed shows
        // its empty view with empty_grid_text.
        pick(driver.activity.findViewById(R.id.formItemCountry), "Germany");
        saved(driver, 2);
        assertEquals("DE", AccountJobsTest.serverUser(me).prefs.get("filterCountry"));
        driver.tab(0);
        waitFor(() -> driver.activity.findViewById(R.id.emptyGridView).isShown());
        assertEquals(driver.activity.getString(R.string.empty_grid_text), ((TextView) driver.activity.findViewById(R.id.emptyGridText)).getText().toString());

        settingsPage(driver, 1);
        // Clearing all filters asks for confirmation; accepting it gives the third save, removes
        // both prefs on the server and brings both users back into the feed.
        driver.activity.findViewById(R.id.formItemClearAllFilter).performClick();
        AppDriver.idle();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        saved(driver, 3);
        assertEquals(null, AccountJobsTest.serverUser(me).prefs.get("filterSex"));
        assertEquals(null, AccountJobsTest.serverUser(me).prefs.get("filterCountry"));
        driver.tab(0);
        GridView all = (GridView) driver.activity.findViewById(R.id.thumbGridView);
        waitFor(() -> FlirtJobsTest.position(all, alice) >= 0 && FlirtJobsTest.position(all, bob) >= 0);
    }

    @Test
    public void notificationSwitchesAreSavedAndShownAgainAfterANewLogin() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        settingsPage(driver, 2);
        // Only the likes switch is turned off; the server's notificationLikes flag turning FALSE
        // shows that it was saved.
        pick(driver.activity.findViewById(R.id.formItemLikesNotification), driver.activity.getString(R.string.disabled));
        waitFor(() -> Boolean.FALSE.equals(AccountJobsTest.serverUser(me).notifications.get("notificationLikes")));

        AccountJobsTest.logOut(driver);
        // After logging out and logging in again through the app, the likes switch must still show
        // disabled, while the untouched messages switch shows enabled.
        driver.app.login(me, com.priverix.facereview.data.Utils.computeSumNoException("secret1"));
        settingsPage(driver, 2);
        waitFor(() -> driver.activity.getString(R.string.disabled).equals(value(driver, R.id.formItemLikesNotification)));
        assertEquals(driver.activity.getString(R.string.enabled), value(driver, R.id.formItemMessagesNotification));
    }

    /**
     * Current page of the pager in the main content, used to check where a jump landed.
     */
    static int page(AppDriver driver) {
        return ((ViewPager) driver.activity.findViewById(R.id.mainContent).findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void pageJumpsBetweenSettingsAndPhotosAndTheBackButtonOfEachTab() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers.sessionOf(me).upload(Color.GREEN);

        settingsPage(driver, 0);
        // Manage photos jumps to tab 4, page 0, the photo list holding the one uploaded photo.
        driver.activity.findViewById(R.id.formButtonManagePhotos).performClick();
        AppDriver.idle();
        assertEquals(4, AppDriver.selectedTab(driver.activity));
        assertEquals(0, page(driver));
        android.widget.ListView photos = ListJobsTest.page(driver, 4, 0);
        waitFor(() -> photos.getAdapter().getCount() == 1);
        photos.performItemClick(AppDriver.onScreen(photos, 0), 0, 0);
        AppDriver.idle();
        // Back from an opened photo returns to the list instead of finishing the activity.
        driver.activity.onBackPressed();
        AppDriver.idle();
        assertTrue(photos.isShown());
        assertTrue(!driver.activity.isFinishing());

        driver.tab(0);
        com.priverix.facereview.view.LikeView card = FlirtJobsTest.cardOf(driver, bob);
        // On the feed, bob's photo gallery is opened from his card's menu; back then closes the
        // gallery, again without finishing.
        FlirtJobsTest.click(driver, R.id.buttonMenu);
        FlirtJobsTest.click(driver, R.id.buttonPhotoGallery);
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(driver.activity.getString(R.string.like_gallery_opened, bob.name)));
        assertTrue(card.isUserImagesGalleryOpened());
        driver.activity.onBackPressed();
        AppDriver.idle();
        assertTrue(!card.isUserImagesGalleryOpened());
        assertTrue(!driver.activity.isFinishing());

        assertTrue(card.getImageData() != null);
        // The card must hold image data before its filter indicator is used; it jumps to tab 5,
        // page 1, and back from there is the one press that finishes the activity.
        FlirtJobsTest.click(driver, R.id.filterIndicatorButton);
        AppDriver.idle();
        assertEquals(5, AppDriver.selectedTab(driver.activity));
        assertEquals(1, page(driver));
        driver.activity.onBackPressed();
        assertTrue(driver.activity.isFinishing());
    }

    @Test
    public void creditsAndPricesWhereBillingSellsOnlyWhatTheTestRecords() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        settingsPage(driver, 0);
        driver.activity.findViewById(R.id.personalInformationOtherCredits).performClick();
        // The credits dialog shows its prices in a WebView, so the test waits until a showing
        // dialog contains that view.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing()
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.msgCreditInfoWebView) != null);
        android.webkit.WebView prices = (android.webkit.WebView) dialog().findViewById(R.id.msgCreditInfoWebView);
        // Reads the HTML from whichever load call the dialog used.
        String shown = org.robolectric.Shadows.shadowOf(prices).getLastLoadDataWithBaseURL() != null
                ? org.robolectric.Shadows.shadowOf(prices).getLastLoadDataWithBaseURL().data : org.robolectric.Shadows.shadowOf(prices).getLastLoadData().data;
        // Both image5 and vip must be listed, each as an <li> starting with its id, a space and a
        // slash.
        assertTrue(shown, shown.contains("<li>image5 / ") && shown.contains("<li>vip / "));
        press(dialog(), DialogInterface.BUTTON_NEGATIVE);

        driver.activity.findViewById(R.id.personalPicsCreditButton).performClick();
        // Picking image5 starts a purchase intent; PurchaseActivity built from it with no recorded
        // purchase must end in the inappbilling_error message, and the account keeps 3 slots.
        AppDriver.dialogWithText("image5 ").performClick();
        AppDriver.idle();
        android.content.Intent unpaid = org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivity();
        PurchaseActivity store = org.robolectric.Robolectric.buildActivity(PurchaseActivity.class, unpaid).setup().get();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AccountJobsTest.message(org.robolectric.shadows.ShadowDialog.getLatestDialog()).startsWith(store.getString(R.string.inappbilling_error)));
        assertEquals(3, AccountJobsTest.serverUser(me).imageSlots);

        // A recorded image5 purchase raises the slots from 3 to 8, so image5 adds 5; the settings
        // page then shows 8 through photoUploadAvailableARG.
        MessageJobsTest.buyFromSettings(driver, R.id.personalPicsCreditButton, "image5");
        assertEquals(8, AccountJobsTest.serverUser(me).imageSlots);
        settingsPage(driver, 0);
        waitFor(() -> driver.screen().contains(driver.activity.getString(R.string.photoUploadAvailableARG, "8")));
    }

    @Test
    public void aTimedAdShowsPeopleFromTheServerAndItsActionOpensAGalleryInTheApp() throws Exception {
        TestUsers carol = TestUsers.create("carol", "FEMALE");
        carol.upload(Color.RED);
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        // A day has gone by for the message credit ad only.
        android.content.SharedPreferences.Editor shown = driver.app.getSharedPreferences("PREF_AD_DATA", 0).edit();
        for (com.priverix.facereview.ads.AdType type : com.priverix.facereview.ads.AdType.values()) {
            // Every other ad type gets now as its last-shown time, while BuyGiftWriteCredit gets
            // 0, so the publisher finds only that type due.
            shown.putLong(type.getLastShownKey(), type == com.priverix.facereview.ads.AdType.BuyGiftWriteCredit ? 0 : System.currentTimeMillis());
        }
        shown.commit();

        com.priverix.facereview.ads.AdPublisher publisher = new com.priverix.facereview.ads.AdPublisher(driver.activity);
        // The publisher is started without its scheduler and then run once by hand, so the ad
        // request is made at once.
        publisher.startWithoutSheduler();
        publisher.run();
        waitFor(() -> org.robolectric.Shadows.shadowOf(driver.activity).peekNextStartedActivityForResult() != null);
        android.content.Intent request = org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivityForResult().intent;
        // The ad activity is requested for result, with the ad type carried in the
        // DISPLAYED_AD_IDENTIFIER extra.
        assertEquals(com.priverix.facereview.ads.AdType.BuyGiftWriteCredit, request.getSerializableExtra(com.priverix.facereview.ads.AdDisplayActivity.DISPLAYED_AD_IDENTIFIER));

        // The photos come in after the ad is laid out, as on a phone, where the network is slower than the first frame.
        org.robolectric.android.util.concurrent.PausedExecutorService photos = new org.robolectric.android.util.concurrent.PausedExecutorService();
        // AsyncTasks queue on the paused executor until runAll, which holds back the photo
        // loading.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(photos);
        // Pausing and stopping the main activity mirrors its being covered by the ad activity; it
        // is restarted and resumed around the result below.
        driver.controller.pause().stop();
        com.priverix.facereview.ads.AdDisplayActivity ad = org.robolectric.Robolectric.buildActivity(com.priverix.facereview.ads.AdDisplayActivity.class, request).setup().get();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        photos.runAll();
        AppDriver.idle();
        // The default executor is put back, so AsyncTasks in later tests run without a runAll.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        assertEquals(ad.getString(R.string.ad_buy_gift_write_credit), ((TextView) ad.findViewById(R.id.adText)).getText().toString());
        android.widget.LinearLayout people = (android.widget.LinearLayout) ad.findViewById(R.id.adImages);
        assertTrue(people.getChildCount() > 0);
        // Tapping the first person finishes the ad with a result intent that names that person
        // under photo_gallery_username.
        people.getChildAt(0).performClick();
        assertTrue(ad.isFinishing());
        android.content.Intent action = org.robolectric.Shadows.shadowOf(ad).getResultIntent();
        String person = action.getStringExtra("photo_gallery_username");
        driver.controller.restart();
        // The result is delivered for the original request between restart and resume, as Android
        // delivers results before onResume; the app must then select tab 0 and open that person's
        // gallery.
        org.robolectric.Shadows.shadowOf(driver.activity).receiveResult(request, android.app.Activity.RESULT_OK, action);
        driver.controller.resume();
        AppDriver.idle();
        assertEquals(0, AppDriver.selectedTab(driver.activity));
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(driver.activity.getString(R.string.like_gallery_opened, person)));
    }
}
