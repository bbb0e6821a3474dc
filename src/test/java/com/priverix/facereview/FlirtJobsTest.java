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
        TestUsers.create("fan", "MALE").post("/image/vote", "imageId=" + likedImage + "&vote=2");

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
}
