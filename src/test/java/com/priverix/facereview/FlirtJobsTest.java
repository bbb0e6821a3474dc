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

    static String shownName(AppDriver driver) {
        return ((TextView) driver.activity.findViewById(R.id.nameText)).getText().toString();
    }

    @Test
    public void theFeedShowsTheMostLikedFirstSwipesOnAndOffersTheGrid() throws Exception {
        TestServer.start();
        TestUsers liked = TestUsers.create("liked", "FEMALE");
        int likedImage = liked.upload(Color.RED);
        TestUsers other = TestUsers.create("other", "FEMALE");
        other.upload(Color.GREEN);
        for (int fan = 0; fan < 5; fan++) TestUsers.create("fan", "MALE").post("/image/vote", "imageId=" + likedImage + "&vote=2");

        AppDriver driver = new AppDriver();
        waitFor(() -> shownName(driver).equals(liked.name));
        LikeView likeView = AppDriver.find(driver.activity.findViewById(R.id.viewSwitcher), LikeView.class);
        AppDriver.swipe(likeView, true);
        String second = shownName(driver);
        assertTrue(!second.equals(liked.name) && !second.isEmpty());
        AppDriver.swipe(likeView, false);
        assertEquals(liked.name, shownName(driver));

        driver.menu("Grid");
        android.widget.GridView grid = (android.widget.GridView) driver.activity.findViewById(R.id.thumbGridView);
        assertTrue(grid.isShown());
        assertTrue(grid.getAdapter().getCount() >= 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.myGridItem).performClick();
        AppDriver.idle();
        assertTrue(likeView.isShown());
        assertEquals(((hu.obteren.facereview.data.image.ImageMetaDataDetails) grid.getAdapter().getItem(1)).getUsername(), shownName(driver));
    }

    /** Registers the user of the app, and swipes through the feed to the person's card. */
    static LikeView cardOf(AppDriver driver, TestUsers person) throws Exception {
        waitFor(() -> !shownName(driver).isEmpty());
        LikeView likeView = AppDriver.find(driver.activity.findViewById(R.id.viewSwitcher), LikeView.class);
        for (int i = 0; i < 100 && !shownName(driver).equals(person.name); i++) AppDriver.swipe(likeView, true);
        assertEquals(person.name, shownName(driver));
        return likeView;
    }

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
        LikeView card = cardOf(driver, bob);
        driver.activity.findViewById(R.id.buttonLike).performClick();
        waitFor(() -> driver.activity.getString(R.string.liked).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(1, TestServer.SERVER.getVotes().stream().filter(v -> v.imageId == photo && v.voterId == me(driver).id).count());
        assertTrue(!driver.activity.findViewById(R.id.buttonLike).isClickable());
        AppDriver.swipe(card, true);
        AppDriver.swipe(card, false);
        assertEquals(bob.name, shownName(driver));
        assertTrue(!driver.activity.findViewById(R.id.buttonLike).isClickable());
    }
}
