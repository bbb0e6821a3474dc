package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.priverix.facereview.fragments.subfragments.helpers.BaseTypedImageListFragment;
import com.priverix.facereview.view.LikeView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ListJobsTest {

    /**
     * Runs after every test so no app that AppDriver opened carries over into the next one.
     */
    @org.junit.After
    public void closeApp() {
        AppDriver.closeAll();
    }
    /**
     * Size of one page of a server list: whomILikedAndMutualLikes adds this many likes to the two
     * it already made, 22 in all, so page 0 holds 20 and page 1 the two made first.
     */
    static final int PAGE_SIZE = 20;

    /** Shows a page of a tab (1: new, VIP; 2: favourites, favourited me, liked me, I liked, mutual likes; 5: settings) and gives its list. */
    static ListView page(AppDriver driver, int tab, int page) throws InterruptedException {
        driver.tab(tab);
        ViewPager pager = (ViewPager) driver.activity.findViewById(R.id.mainContent).findViewById(R.id.pager);
        pager.setCurrentItem(page);
        // Lets pending main-thread work settle so the page's fragment is attached before it is
        // looked up by tag.
        AppDriver.idle();
        android.support.v4.app.Fragment tabFragment = driver.activity.getSupportFragmentManager().findFragmentByTag("tab" + tab);
        // The child tag is the one FragmentPagerAdapter gives the fragment at a position, e.g.
        // page 1 of a pager with id P is tagged android:switcher:P:1; the cast expects each such
        // page to be a ListFragment.
        android.support.v4.app.ListFragment list = (android.support.v4.app.ListFragment) tabFragment.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return list.getListView();
    }

    static CharSequence title(AppDriver driver, int page) {
        ViewPager pager = (ViewPager) driver.activity.findViewById(R.id.mainContent).findViewById(R.id.pager);
        // Reads the title from the pager's adapter, where unread counts such as " (1)" appear; it
        // selects no tab, so callers show the wanted tab first.
        return pager.getAdapter().getPageTitle(page);
    }

    /** The names in a list's rows, asking for each row as the list does when it is scrolled to. */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row on each call; rows without a
            // nameText view add nothing, so the result can be shorter than getCount.
            View row = adapter.getView(i, null, list);
            View name = row.findViewById(R.id.nameText);
            if (name != null) names.add(((android.widget.TextView) name).getText().toString());
        }
        return names;
    }

    @Test
    public void theNewListLoadsMorePagesAsItIsScrolled() throws Exception {
        List<String> people = new ArrayList<>();
        // 25 people, more than one page of 20, alternating MALE and FEMALE, so all of them can
        // appear only after a later page has loaded.
        for (int i = 0; i < 25; i++) {
            TestUsers person = TestUsers.create("new", i % 2 == 0 ? "MALE" : "FEMALE");
            person.upload(Color.ORANGE);
            people.add(person.name);
        }
        AppDriver driver = new AppDriver();
        ListView list = page(driver, 1, 0);
        // Polls until every name is in the list; each names call asks for every row, as scrolling
        // would.
        waitFor(() -> names(list).containsAll(people));
        // The last one created, index 24, heads the list, so the newest come first.
        assertEquals(people.get(24), names(list).get(0));
    }

    @Test
    public void theVipListShowsWhoBoughtVip() throws Exception {
        TestUsers vip = TestUsers.create("vip", "FEMALE");
        vip.upload(Color.YELLOW);
        // Registers a purchase of the product vip on the server as the buyer's app would; the
        // order id carries the user's id, so each order is distinct.
        vip.post("/user/registerAndroidPurchase", "signature=s&details=" + TestUsers.encode("{\"orderId\":\"vip-" + vip.id + "\",\"productId\":\"vip\"}"));
        TestUsers plain = TestUsers.create("plain", "FEMALE");
        plain.upload(Color.YELLOW);
        AppDriver driver = new AppDriver();
        ListView list = page(driver, 1, 1);
        waitFor(() -> names(list).contains(vip.name));
        // Only the buyer is listed; plain, who also has a photo, is not.
        assertTrue(!names(list).contains(plain.name));
    }

    @Test
    public void myFavouritesShowTheirNotesWhichCanBeEditedAndCleared() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        TestUsers alice = TestUsers.create("alice", "FEMALE");
        alice.upload(Color.PINK);
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers mine = TestUsers.sessionOf(me);
        // Bob is favourited with the note tall and alice with none, so the two rows differ only in
        // whether a note exists.
        mine.post("/favorite/add", "favoritedUserId=" + bob.id + "&note=tall");
        mine.post("/favorite/add", "favoritedUserId=" + alice.id);
        ListView list = page(driver, 2, 0);
        waitFor(() -> names(list).contains(bob.name) && names(list).contains(alice.name));
        View bobRow = rowOf(list, bob.name);
        // The note button shows only on a row whose favourite has a note.
        assertEquals(View.VISIBLE, bobRow.findViewById(R.id.viewNote).getVisibility());
        assertEquals(View.GONE, rowOf(list, alice.name).findViewById(R.id.viewNote).getVisibility());

        // Tapping the note shows it in a dialog whose negative button leads to an edit dialog,
        // which nextDialog finds as the one opened after it.
        bobRow.findViewById(R.id.viewNote).performClick();
        AppDriver.idle();
        android.app.Dialog note = AppDriver.dialog();
        assertEquals("tall", AccountJobsTest.message(note));
        AppDriver.press(note, DialogInterface.BUTTON_NEGATIVE);
        android.app.Dialog edit = AppDriver.nextDialog(note);
        AppDriver.type(edit.getWindow().getDecorView(), R.id.textInputField, "very tall");
        AppDriver.press(edit, DialogInterface.BUTTON_POSITIVE);
        // The edit is checked on the server, not on screen.
        waitFor(() -> "very tall".equals(favoriteNote(me, bob)));

        // The row is fetched again instead of reusing bobRow, as the list may have rebuilt its
        // rows after the save.
        rowOf(list, bob.name).findViewById(R.id.viewNote).performClick();
        AppDriver.idle();
        android.app.Dialog again = AppDriver.dialog();
        AppDriver.press(again, DialogInterface.BUTTON_NEGATIVE);
        android.app.Dialog clear = AppDriver.nextDialog(again);
        // Saving an empty text clears the note, which the server then holds as null.
        AppDriver.type(clear.getWindow().getDecorView(), R.id.textInputField, "");
        AppDriver.press(clear, DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> favoriteNote(me, bob) == null);
    }

    /**
     * Looks up the server's favourite record from me to the person; get() throws when there is
     * none, so it is called only where that favourite was made.
     */
    static String favoriteNote(String me, TestUsers person) {
        int id = AccountJobsTest.serverUser(me).id;
        return TestServer.SERVER.getFavorites().stream().filter(f -> f.ownerId == id && f.targetId == person.id).findFirst().get().note;
    }

    static View rowOf(ListView list, String name) {
        // Matches the name on freshly built rows, then returns what AppDriver.onScreen gives for
        // that index, so clicks go to a row the list itself shows.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View text = list.getAdapter().getView(i, null, list).findViewById(R.id.nameText);
            if (text != null && name.equals(((android.widget.TextView) text).getText().toString())) return AppDriver.onScreen(list, i);
        }
        // Fails the test when no row carries the name.
        throw new AssertionError("no row of " + name);
    }

    @Test
    public void whoFavouritedAndWhoLikedMeShowAsNewWithTheirCountsInTheTitles() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers mine = TestUsers.sessionOf(me);
        // The id of my photo, which carol and the two guests vote on.
        int myPhoto = mine.upload(Color.GREEN);
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        bob.post("/favorite/add", "favoritedUserId=" + mine.id);
        TestUsers carol = TestUsers.create("carol", "FEMALE");
        carol.upload(Color.RED);
        // A vote of 2 on my photo from carol puts her in the liked-me list; the two guests then
        // cast the same vote.
        carol.post("/image/vote", "imageId=" + myPhoto + "&vote=2");
        TestUsers.guest().post("/image/vote", "imageId=" + myPhoto + "&vote=2");
        TestUsers.guest().post("/image/vote", "imageId=" + myPhoto + "&vote=2");

        // Forces an unread fetch now instead of waiting for the next poll, then waits until one
        // new favourite is counted.
        driver.activity.getUnreadFetcher().fetchNow();
        waitFor(() -> driver.activity.getUnreadCount(BaseTypedImageListFragment.ListType.FavoritedMe) == 1);
        driver.tab(2);
        // Titles carry unread counts in parentheses: one favourite from bob and one like from
        // carol, the two guest likes not counted there.
        assertEquals(driver.activity.getString(R.string.list_favorited_me) + " (1)", title(driver, 1).toString());
        assertEquals(driver.activity.getString(R.string.list_liked_me) + " (1)", title(driver, 2).toString());

        ListView favouritedMe = page(driver, 2, 1);
        waitFor(() -> names(favouritedMe).contains(bob.name));
        // Each new entry is marked by its indicatorNew view.
        assertEquals(View.VISIBLE, rowOf(favouritedMe, bob.name).findViewById(R.id.indicatorNew).getVisibility());

        ListView likedMe = page(driver, 2, 2);
        waitFor(() -> names(likedMe).contains(carol.name));
        assertEquals(View.VISIBLE, rowOf(likedMe, carol.name).findViewById(R.id.indicatorNew).getVisibility());
        // Guest likes show as a line of their own with their number, 2 here.
        waitFor(() -> AppDriver.text(driver.activity.findViewById(R.id.mainContent)).contains(driver.activity.getString(R.string.guest_user_likes, "2")));

        // With both lists opened, the test expects the next fetch to drop the counts, leaving the
        // bare titles.
        driver.activity.getUnreadFetcher().fetchNow();
        waitFor(() -> title(driver, 1).toString().equals(driver.activity.getString(R.string.list_favorited_me))
                && title(driver, 2).toString().equals(driver.activity.getString(R.string.list_liked_me)));
    }

    @Test
    public void whomILikedAndMutualLikes() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers mine = TestUsers.sessionOf(me);
        int myPhoto = mine.upload(Color.GREEN);
        TestUsers bob = TestUsers.create("bob", "MALE");
        int bobPhoto = bob.upload(Color.BLUE);
        TestUsers carol = TestUsers.create("carol", "FEMALE");
        int carolPhoto = carol.upload(Color.RED);
        mine.post("/image/vote", "imageId=" + bobPhoto + "&vote=2");
        mine.post("/image/vote", "imageId=" + carolPhoto + "&vote=2");
        bob.post("/image/vote", "imageId=" + myPhoto + "&vote=2");

        ListView iLiked = page(driver, 2, 3);
        waitFor(() -> names(iLiked).contains(bob.name) && names(iLiked).contains(carol.name));
        ListView mutual = page(driver, 2, 4);
        waitFor(() -> names(mutual).contains(bob.name));
        assertTrue(!names(mutual).contains(carol.name));

        // Past the first page the list still holds my likes: the two oldest.
        for (int i = 0; i < PAGE_SIZE; i++) mine.post("/image/vote", "imageId=" + TestUsers.create("more", "MALE").upload(Color.GRAY) + "&vote=2");
        // Asks the app's data access for page 1 of my likes, the second page; with 22 likes it
        // holds the two made first.
        hu.obteren.facereview.data.image.ImageMetaDataPoints[] second = driver.app.getDao().getOwnLikes(1).getBody().images;
        assertEquals(2, second.length);
        // Comparing sets ignores the order in which the page lists the two.
        assertEquals(java.util.Set.of(bob.id, carol.id), java.util.Set.of(second[0].getUserId(), second[1].getUserId()));
    }

    @Test
    public void blockedUsersInSettingsCanBeOpenedAndUnblocked() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        // Opens the blocked list while nobody is blocked and waits for its info text to show.
        page(driver, 5, 3);
        waitFor(() -> AppDriver.text(driver.activity.findViewById(R.id.mainContent)).contains(driver.activity.getString(R.string.block_user_info)));
        driver.tab(0);
        // Bob's card on the first tab; blocking goes through its menu and a confirmation.
        LikeView flirtCard = FlirtJobsTest.cardOf(driver, bob);
        FlirtJobsTest.click(driver, R.id.buttonMenu);
        FlirtJobsTest.click(driver, R.id.buttonBlockUser);
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Waits until the card's data holds the current block state before the list is reopened.
        waitFor(() -> flirtCard.getImageData().isBlockedUpToDate(driver.app));
        ListView list = page(driver, 5, 3);
        waitFor(() -> names(list).contains(bob.name));

        // Tapping the thumbnail opens bob's card; the wait checks it shows with bob's data loaded.
        rowOf(list, bob.name).findViewById(R.id.thumbImageView).performClick();
        AppDriver.idle();
        LikeView card = AppDriver.find(driver.activity.findViewById(R.id.mainContent), LikeView.class);
        waitFor(() -> card.isShown() && card.getImageData() != null && bob.name.equals(card.getImageData().getUsername()));
        // The same block button on a blocked user's card unblocks, which is read from the server's
        // blocked ids.
        FlirtJobsTest.click(driver, R.id.buttonMenu);
        FlirtJobsTest.click(driver, R.id.buttonBlockUser);
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> !AccountJobsTest.serverUser(me).blocked.contains(bob.id));
    }
}
