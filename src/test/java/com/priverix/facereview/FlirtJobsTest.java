/*
 * Tests the photo feed and its card actions against the local test server. Other users and their
 * photos are made through TestUsers, then a MainActivity is driven through AppDriver. cardOf uses
 * the thumbnail grid to bring a given person's photo onto the card, and the tests press the card's
 * menu buttons and check the backend's votes, favourites, blocks and users. Shared photo links are
 * opened through the package manager, as a tap on a link would be.
 */
package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.priverix.facereview.view.LikeView;

import java.awt.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlirtJobsTest {

    @org.junit.After
    public void closeApp() {
        AppDriver.closeAll();
    }

    static String shownName(AppDriver driver) {
        return ((TextView) driver.activity.findViewById(R.id.nameText)).getText().toString();
    }

    @Test
    public void theFeedShowsTheMostLikedFirstSwipesOnAndOffersTheGrid() throws Exception {
        // The server must be running before users are created directly on it.
        TestServer.start();
        TestUsers liked = TestUsers.create("liked", "FEMALE");
        int likedImage = liked.upload(TestUsers.photo(Color.RED, 455, 640));
        TestUsers other = TestUsers.create("other", "FEMALE");
        other.upload(Color.GREEN);
        // Five positive votes put the liked photo first in the feed, which the next wait expects.
        for (int fan = 0; fan < 5; fan++) TestUsers.create("fan", "MALE").post("/image/vote", "imageId=" + likedImage + "&vote=2");

        AppDriver driver = new AppDriver();
        waitFor(() -> shownName(driver).equals(liked.name));
        LikeView likeView = AppDriver.find(driver.activity.findViewById(R.id.viewSwitcher), LikeView.class);
        // A leftward swipe shows another person and a rightward one brings the first back.
        AppDriver.swipe(likeView, true);
        String second = shownName(driver);
        assertTrue(!second.equals(liked.name) && !second.isEmpty());
        AppDriver.swipe(likeView, false);
        assertEquals(liked.name, shownName(driver));

        // The grid comes from the action bar's Grid item, and its cells hold the feed's image
        // metadata.
        driver.menu("Grid");
        android.widget.GridView grid = (android.widget.GridView) driver.activity.findViewById(R.id.thumbGridView);
        assertTrue(grid.isShown());
        assertTrue(grid.getAdapter().getCount() >= 2);
        android.widget.ImageView thumb = (android.widget.ImageView) grid.getChildAt(0).findViewById(R.id.imageView);
        waitFor(() -> thumb.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The loaded bitmap's width is the server thumbnail's, not the 455-pixel upload's.
        assertEquals("the grid shows the server's thumbnail", 91, ((android.graphics.drawable.BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
        AppDriver.onScreen(grid, 1).findViewById(R.id.myGridItem).performClick();
        AppDriver.idle();
        assertTrue(likeView.isShown());
        // Tapping a cell returns to the card, which then shows that cell's user.
        assertEquals(((hu.obteren.facereview.data.image.ImageMetaDataDetails) grid.getAdapter().getItem(1)).getUsername(), shownName(driver));
    }

    /** Picks the person's photo from the feed's thumbnail grid, and gives the card that then shows it. */
    static LikeView cardOf(AppDriver driver, TestUsers person) throws Exception {
        android.widget.GridView grid = (android.widget.GridView) driver.activity.findViewById(R.id.thumbGridView);
        waitFor(() -> position(grid, person) >= 0 && !shownName(driver).isEmpty());
        driver.menu("Grid");
        AppDriver.onScreen(grid, position(grid, person)).findViewById(R.id.myGridItem).performClick();
        AppDriver.idle();
        assertEquals(person.name, shownName(driver));
        return AppDriver.find(driver.activity.findViewById(R.id.viewSwitcher), LikeView.class);
    }

    /**
     * Returns -1 while the person is not in the grid's adapter yet.
     */
    static int position(android.widget.GridView grid, TestUsers person) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (person.name.equals(((hu.obteren.facereview.data.image.ImageMetaDataDetails) grid.getAdapter().getItem(i)).getUsername())) return i;
        }
        return -1;
    }

    /**
     * The backend's record for the logged-in user, found by name.
     */
    static backend.BackendServer.User me(AppDriver driver) {
        return AccountJobsTest.serverUser(driver.app.getUserData().username);
    }

    @Test
    public void likeAPhoto() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        int photo = bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        driver.tab(0);
        cardOf(driver, bob);
        driver.activity.findViewById(R.id.buttonLike).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(driver.activity.getString(R.string.liked)));
        // Exactly one vote from this user on the photo.
        assertEquals(1, TestServer.SERVER.getVotes().stream().filter(v -> v.imageId == photo && v.voterId == me(driver).id).count());
        // After a like, the like button no longer takes clicks.
        assertTrue(!driver.activity.findViewById(R.id.buttonLike).isClickable());
    }

    /**
     * Asserts the view is shown before clicking, and names its resource in the failure message.
     */
    static void click(AppDriver driver, int id) {
        assertTrue(driver.activity.getResources().getResourceEntryName(id) + " is on screen", driver.activity.findViewById(id).isShown());
        driver.activity.findViewById(id).performClick();
        AppDriver.idle();
    }

    /**
     * Returns null when this user has no favourite for the person.
     */
    static backend.BackendServer.Favorite favorite(AppDriver driver, TestUsers person) {
        int me = me(driver).id;
        return TestServer.SERVER.getFavorites().stream().filter(f -> f.ownerId == me && f.targetId == person.id).findFirst().orElse(null);
    }

    @Test
    public void cardMenuShowsDetailsAndThePersonsGallery() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        bob.upload(Color.CYAN);
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        driver.tab(0);
        LikeView card = cardOf(driver, bob);

        click(driver, R.id.buttonMenu);
        // The menu button toggles the card's menu, so the second press hides it.
        assertTrue(card.isMenuVisible());
        click(driver, R.id.buttonMenu);
        assertTrue(!card.isMenuVisible());
        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonPersonDetails);
        String details = AppDriver.text(driver.activity.findViewById(R.id.description_layout));
        assertTrue(details, details.contains(driver.activity.getString(R.string.male)));
        assertTrue(details, details.contains("Hungary"));
        assertTrue(details, details.contains("Budapest"));
        card.closeDetails();
        AppDriver.idle();

        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonPhotoGallery);
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(driver.activity.getString(R.string.like_gallery_opened, bob.name)));
        assertTrue(card.isUserImagesGalleryOpened());
        // With two photos in the gallery, two leftward swipes step to the other photo and back to
        // the first.
        int first = card.getImageData().getImageId();
        AppDriver.swipe(card, true);
        assertEquals(bob.name, shownName(driver));
        assertTrue(card.getImageData().getImageId() != first);
        AppDriver.swipe(card, true);
        assertEquals(first, card.getImageData().getImageId());
    }

    @Test
    public void favouriteWithANoteThenClearItAndRemoveTheFavourite() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        driver.tab(0);
        LikeView card = cardOf(driver, bob);

        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonFavorite);
        // Waits for both the server favourite and the card's own state, so the next menu shows the
        // note button.
        waitFor(() -> favorite(driver, bob) != null && card.getImageData().isFavoriteUpToDate(driver.app));
        click(driver, R.id.buttonMenu);
        AppDriver.fillText(driver.activity.findViewById(R.id.buttonChangeFavoriteNote), "met at the lake");
        waitFor(() -> "met at the lake".equals(favorite(driver, bob).note));
        click(driver, R.id.buttonMenu);
        AppDriver.fillText(driver.activity.findViewById(R.id.buttonChangeFavoriteNote), "met at the lake in May");
        waitFor(() -> "met at the lake in May".equals(favorite(driver, bob).note));
        click(driver, R.id.buttonMenu);
        // Saving an empty note clears it, and the server then stores null.
        AppDriver.fillText(driver.activity.findViewById(R.id.buttonChangeFavoriteNote), "");
        waitFor(() -> favorite(driver, bob).note == null);
        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonFavorite);
        waitFor(() -> favorite(driver, bob) == null);
    }

    @Test
    public void blockAndUnblockAPerson() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        driver.tab(0);
        LikeView card = cardOf(driver, bob);

        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonBlockUser);
        AppDriver.press(AppDriver.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> me(driver).blocked.contains(bob.id) && card.getImageData().isBlockedUpToDate(driver.app));
        // The menu may still be open after the block, and another press would close it.
        if (!card.isMenuVisible()) click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonBlockUser);
        AppDriver.press(AppDriver.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !me(driver).blocked.contains(bob.id));
    }

    @Test
    public void messageThisPersonSendAStickerOrBuyThemMessageCreditWhichBillingDoesNotSell() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        driver.tab(0);
        cardOf(driver, bob);

        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonSendMessage);
        // Sending a message switches to tab 3, where the conversation view shows.
        waitFor(() -> AppDriver.selectedTab(driver.activity) == 3);
        com.priverix.facereview.view.ConversationView conversation = AppDriver.find(driver.activity.findViewById(R.id.mainContent), com.priverix.facereview.view.ConversationView.class);
        waitFor(conversation::isShown);

        driver.tab(0);
        cardOf(driver, bob);
        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonSendSticker);
        // The sticker action also opens tab 3, then a dialog with the sticker grid; it is
        // dismissed before moving on.
        waitFor(() -> AppDriver.selectedTab(driver.activity) == 3 && org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.gridView1) != null);
        AppDriver.dialog().dismiss();

        driver.tab(0);
        cardOf(driver, bob);
        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonSendMsgCredit);
        // Clicks the row of the credit dialog whose text starts with this text; that click starts
        // the purchase screen.
        AppDriver.dialogWithText("giftwrite10 ").performClick();
        AppDriver.idle();
        android.content.Intent purchase = org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        PurchaseActivity store = org.robolectric.Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        // Waits for the purchase screen's billing error dialog; bob's write credit must stay unset
        // afterwards.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && AccountJobsTest.message(org.robolectric.shadows.ShadowDialog.getLatestDialog()).startsWith(store.getString(R.string.inappbilling_error)));
        assertEquals(null, TestServer.SERVER.getUsers().stream().filter(u -> u.id == bob.id).findFirst().get().writeUntil);
    }

    @Test
    public void guestsAreAskedToSignUpForWhatNeedsAnAccount() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        // No registration here, so the favourite button meets a guest.
        cardOf(driver, bob);
        click(driver, R.id.buttonMenu);
        click(driver, R.id.buttonFavorite);
        android.app.Dialog ask = AppDriver.dialog();
        assertEquals(driver.activity.getString(R.string.not_logged_in_favorite_information), AccountJobsTest.message(ask));
        AppDriver.press(ask, android.content.DialogInterface.BUTTON_POSITIVE);
        // Confirming the prompt moves to tab 5 with the register button shown.
        assertEquals(5, AppDriver.selectedTab(driver.activity));
        assertTrue(driver.activity.findViewById(R.id.formButtonRegisterNotLoggedIn).isShown());
    }

    /** Opens a link as Android does when it is tapped: the package manager picks the activity that takes it. */
    static SingleImageRateActivity openLink(String url) throws Exception {
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url))
                .addCategory(android.content.Intent.CATEGORY_BROWSABLE);
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.pm.ResolveInfo taker = context.getPackageManager().resolveActivity(link, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertTrue("no activity takes " + url, taker != null);
        link.setClassName(taker.activityInfo.packageName, taker.activityInfo.name);
        android.app.Activity started = org.robolectric.Robolectric.buildActivity(Class.forName(taker.activityInfo.name).asSubclass(android.app.Activity.class), link).setup().get();
        android.content.Intent open = org.robolectric.Shadows.shadowOf(started).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(SingleImageRateActivity.class, open).setup().get();
    }

    @Test
    public void likingMyOwnPhotoFromItsLinkShowsTheServersRefusal() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        // A TestUsers session for the user just registered, so the upload belongs to them.
        TestUsers mine = TestUsers.sessionOf(me);
        int photo = mine.upload(Color.MAGENTA);
        SingleImageRateActivity single = openLink(driver.app.getShareLinkPrefix() + "/" + photo + "?userId=" + mine.id);
        // Waits until the page marks the photo as the viewer's own, then checks that a like on it
        // gets the server's refusal.
        waitFor(() -> ((TextView) single.findViewById(R.id.likeText)).getText().toString().equals(single.getString(R.string.this_is_you)));
        assertTrue(single.findViewById(R.id.buttonLike).isShown());
        single.findViewById(R.id.buttonLike).performClick();
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertEquals(single.getString(R.string.youCannotLikeYourOwnImage), AccountJobsTest.message(org.robolectric.shadows.ShadowDialog.getLatestDialog()));
    }

    @Test
    public void aSharedPhotoLinkOpensThatPhotoAndSwipesThroughThePersonsPhotos() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        int first = bob.upload(Color.BLUE);
        int second = bob.upload(Color.CYAN);
        SingleImageRateActivity single = openLink(TestServer.SERVER.getBaseUrl() + "/share/" + second + "?userId=" + bob.id);
        LikeView view = (LikeView) single.findViewById(R.id.ratedView);
        waitFor(() -> view.getImageData() != null);
        assertEquals(second, view.getImageData().getImageId());
        assertEquals(bob.name, ((TextView) single.findViewById(R.id.nameText)).getText().toString());
        AppDriver.swipe(view, true);
        // Opening at the second photo, a leftward swipe moves to the first.
        assertEquals(first, view.getImageData().getImageId());
        assertTrue(org.robolectric.Shadows.shadowOf(single).clickMenuItem(android.R.id.home));
        // The up button leads to MainActivity as the parent screen.
        assertEquals(MainActivity.class.getName(), android.support.v4.app.NavUtils.getParentActivityIntent(single).getComponent().getClassName());

        // An intent with no link makes the activity finish and show the invalid-link toast.
        SingleImageRateActivity bad = org.robolectric.Robolectric.buildActivity(SingleImageRateActivity.class,
                new android.content.Intent(single, SingleImageRateActivity.class)).setup().get();
        AppDriver.idle();
        assertTrue(bad.isFinishing());
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(single.getString(R.string.invalid_deep_link)));
    }
}
