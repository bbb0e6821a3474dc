/*
 * Robolectric tests that drive the app's photo features through AppDriver against the shared
 * TestServer.SERVER: gallery and camera imports, the offlineimage table, listing, viewing, sharing
 * and deleting one's own photos, the upload guidelines dialog, and the order in which images are
 * looked up. pickFromGallery and importFromGallery simulate the phone's gallery returning a file,
 * sidewaysJpeg builds a JPEG that needs EXIF rotation, and localImages counts the offlineimage
 * rows that each test checks.
 */
package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @org.junit.After
    public void closeApp() {
        AppDriver.closeAll();
    }

    static ViewPager pager(AppDriver driver) {
        // The pager sits inside mainContent; the cast throws if that view is not a ViewPager.
        return (ViewPager) driver.activity.findViewById(R.id.mainContent).findViewById(R.id.pager);
    }

    /** Picks the photo as the phone's gallery would give it for the upload page's gallery button. */
    static android.app.Dialog importFromGallery(AppDriver driver, byte[] photo) throws Exception {
        // The latest dialog is captured before the pick, so nextDialog receives the dialog that
        // came before the one the import opens.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        pickFromGallery(driver, photo);
        return AppDriver.nextDialog(before);
    }

    static void pickFromGallery(AppDriver driver, byte[] photo) throws Exception {
        // Tab 4, page 1 is the upload form; idling after each step lets posted UI work run before
        // the next view lookup.
        driver.tab(4);
        pager(driver).setCurrentItem(1);
        AppDriver.idle();
        driver.activity.findViewById(R.id.formButtonGallery).performClick();
        AppDriver.idle();
        // The intent the app started for a result must be passed back unchanged to receiveResult,
        // so the shadow can route the result to the right request.
        Intent pick = Shadows.shadowOf(driver.activity).getNextStartedActivityForResult().intent;
        // nanoTime in the name stops a second pick in the same test from overwriting the first
        // file.
        File file = new File(driver.activity.getCacheDir(), "gallery" + System.nanoTime() + ".png");
        Files.write(file.toPath(), photo);
        // No idling follows the result, so callers idle, wait or read the resulting dialog
        // themselves.
        Shadows.shadowOf(driver.activity).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    /** A landscape JPEG, red on the left half and blue on the right, whose EXIF says: turn 90 degrees clockwise to view. */
    static byte[] sidewaysJpeg() throws Exception {
        // The image is 64 wide by 32 high, with columns 0 to 31 red and 32 to 63 blue.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 32; y++) image.setRGB(x, y, x < 32 ? 0xff0000 : 0x0000ff);
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        // This is a big-endian TIFF header ("MM", 42, first IFD at offset 8) followed by one IFD
        // entry: tag 0x0112 (Orientation), type 3 (SHORT), count 1, value 6 left-aligned in its
        // 4-byte field, then a next-IFD offset of 0. The array is 26 bytes long.
        byte[] tiff = { 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0 };
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // Only the 2-byte SOI marker is copied first, so the APP1 segment sits directly after it,
        // ahead of the encoder's own segments.
        out.write(plain, 0, 2);
        // A JPEG segment length counts its own 2 length bytes plus the payload: 2 + 6 ("Exif" and
        // two zeros) + 26 = 34, giving length bytes 0 and 34.
        int length = 2 + 6 + tiff.length;
        out.write(new byte[] { (byte) 0xff, (byte) 0xe1, (byte) (length >> 8), (byte) length, 'E', 'x', 'i', 'f', 0, 0 });
        out.write(tiff);
        // The rest of the encoded JPEG follows unchanged, starting after the SOI.
        out.write(plain, 2, plain.length - 2);
        return out.toByteArray();
    }

    static int localImages(AppDriver driver) {
        // Only the row count is used; the finally block closes the cursor even if getCount throws.
        android.database.Cursor rows = driver.app.getDatabaseHelper().getReadableDatabase().rawQuery("SELECT imageId FROM offlineimage", null);
        try {
            return rows.getCount();
        } finally {
            rows.close();
        }
    }

    @Test
    public void aGalleryPhotoIsTurnedUprightCroppedAndKeptOffline() throws Exception {
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        // Bytes that do not decode as an image must produce the cannotSaveImage toast and store no
        // row.
        pickFromGallery(driver, "not a photo".getBytes());
        AppDriver.idle();
        assertEquals(driver.activity.getString(R.string.cannotSaveImage), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, localImages(driver));
        android.app.Dialog question = importFromGallery(driver, sidewaysJpeg());
        assertEquals(driver.activity.getString(R.string.uploadQuestion), AccountJobsTest.message(question));
        // The negative answer skips uploading, so the photo should stay only in the offline store.
        AppDriver.press(question, DialogInterface.BUTTON_NEGATIVE);
        ListView list = ListJobsTest.page(driver, 4, 0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, localImages(driver));
        // The list as the screen saves it for a recreation reads back with the photo.
        com.priverix.facereview.fragments.subfragments.helpers.BaseImageListFragment.SaveableListAdapter saved =
                (com.priverix.facereview.fragments.subfragments.helpers.BaseImageListFragment.SaveableListAdapter) list.getAdapter();
        android.os.Parcel parcel = android.os.Parcel.obtain();
        parcel.writeParcelable(saved.getSaveableData(), 0);
        // The read position is reset to 0 because writing leaves it at the end of the data.
        parcel.setDataPosition(0);
        saved.restoreData(parcel.readParcelable(getClass().getClassLoader()));
        assertEquals(1, saved.getCount());
        // Id 1 is the first row of a table that was still empty, since the failed pick stored
        // nothing.
        android.graphics.Bitmap kept = driver.app.queryLocalImage(1);
        // Upright, the 64 by 32 source is 32 by 64, a 1:2 ratio; 455 by 640 is wider than that, so
        // the stored image was cropped as well as scaled.
        assertEquals(455, kept.getWidth());
        assertEquals(640, kept.getHeight());
        // Turned upright, the photo's left (red) half is on top.
        assertTrue(android.graphics.Color.red(kept.getPixel(227, 100)) > 200 && android.graphics.Color.blue(kept.getPixel(227, 100)) < 60);
        // Near the bottom, the blue half must show. The limits are loose because JPEG compression
        // shifts colours near pure values.
        assertTrue(android.graphics.Color.blue(kept.getPixel(227, 540)) > 200 && android.graphics.Color.red(kept.getPixel(227, 540)) < 60);
    }

    @Test
    public void aCameraPhotoIsKeptAndUploadedWhileSlotsAreFree() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers mine = TestUsers.sessionOf(me);
        // With two photos already online, the camera photo becomes this user's third.
        mine.upload(Color.GRAY);
        mine.upload(Color.GRAY);
        driver.tab(4);
        pager(driver).setCurrentItem(1);
        AppDriver.idle();
        driver.activity.findViewById(R.id.formButtonCamera).performClick();
        AppDriver.idle();
        Intent camera = Shadows.shadowOf(driver.activity).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The fake camera output is served for the EXTRA_OUTPUT URI, so the app reads the orange
        // photo from there. This is also why the result below carries no data intent.
        Shadows.shadowOf(driver.activity.getContentResolver()).registerInputStream(output, new java.io.ByteArrayInputStream(TestUsers.photo(Color.ORANGE)));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Shadows.shadowOf(driver.activity).receiveResult(camera, android.app.Activity.RESULT_OK, null);
        AppDriver.press(AppDriver.nextDialog(before), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> TestServer.SERVER.getImages().stream().filter(i -> i.userId == mine.id).count() == 3);
        // Once the upload succeeds, the local copy must be removed from offlineimage.
        waitFor(() -> localImages(driver) == 0);

        android.app.Dialog question = importFromGallery(driver, TestUsers.photo(Color.PINK));
        // In this setup a fourth upload is refused, and the photo must stay in the offline store.
        AppDriver.press(question, DialogInterface.BUTTON_POSITIVE);
        String noSlot = driver.activity.getString(R.string.storageLimitReachedBuyMorePhotoSlotsInSettingsMenuOrDeleteSomeOfYourOnlinePhotos);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && noSlot.equals(AccountJobsTest.message(ShadowDialog.getLatestDialog())));
        assertEquals(1, localImages(driver));
    }

    @Test
    public void myPhotosListedViewedSharedAndDeleted() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers mine = TestUsers.sessionOf(me);
        int online = mine.upload(Color.GREEN);
        // One photo is online and one is kept only offline, so the list should show two.
        AppDriver.press(importFromGallery(driver, TestUsers.photo(Color.RED)), DialogInterface.BUTTON_NEGATIVE);
        ListView list = ListJobsTest.page(driver, 4, 0);
        waitFor(() -> list.getAdapter().getCount() == 2);

        list.performItemClick(AppDriver.onScreen(list, 0), 0, 0);
        AppDriver.idle();
        com.priverix.facereview.view.SwipeableImageView photo = AppDriver.find(driver.activity.findViewById(R.id.mainContent), com.priverix.facereview.view.SwipeableImageView.class);
        assertTrue(photo.isShown());
        driver.menu(driver.activity.getString(R.string.actionShare));
        AppDriver.dialog().findViewById(R.id.shareOtherButton).performClick();
        Intent share = Shadows.shadowOf(driver.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The first list item is the online photo, because the share text ends with the share link
        // prefix and its server id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(driver.app.getShareLinkPrefix() + "/" + online));
        driver.menu(driver.activity.getString(R.string.actionShare));
        AppDriver.dialog().findViewById(R.id.shareFacebookButton).performClick();
        AppDriver.idle();
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast(driver.activity.getString(R.string.sharing)));
        // The Facebook path creates a session, but the test performs no login, so the session is
        // expected to exist but not be open.
        assertTrue(com.facebook.Session.getActiveSession() != null && !com.facebook.Session.getActiveSession().isOpened());

        // Swiping moves to the offline photo, so this delete should clear the offlinimage row
        // rather than the server copy.
        AppDriver.swipe(photo, true);
        driver.menu(driver.activity.getString(R.string.actionDelete));
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> localImages(driver) == 0);

        waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(AppDriver.onScreen(list, 0), 0, 0);
        AppDriver.idle();
        driver.menu(driver.activity.getString(R.string.actionDelete));
        AppDriver.press(AppDriver.dialog(), DialogInterface.BUTTON_POSITIVE);
        // Deleting the remaining online photo must remove it from the server.
        waitFor(() -> TestServer.SERVER.getImages().stream().noneMatch(i -> i.id == online));
    }

    @Test
    public void theUploadGuidelines() throws Exception {
        AppDriver driver = new AppDriver();
        AccountJobsTest.register(driver);
        driver.tab(4);
        pager(driver).setCurrentItem(1);
        AppDriver.idle();
        driver.activity.findViewById(R.id.photoUploadInfo).performClick();
        AppDriver.idle();
        android.webkit.WebView page = (android.webkit.WebView) AppDriver.dialog().findViewById(R.id.photoUploadInfoWebView);
        // Any one of the WebView's three load methods counts as showing the guidelines.
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null || Shadows.shadowOf(page).getLastLoadedUrl() != null
                || Shadows.shadowOf(page).getLastLoadData() != null);
    }

    @Test
    public void imagesComeFromTheOfflineStoreThenTheMemoryAndDiskCachesThenTheServer() throws Exception {
        TestUsers bob = TestUsers.create("bob", "MALE");
        int online = bob.upload(Color.BLUE);
        AppDriver driver = new AppDriver();
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("image", TestUsers.photo(Color.RED));
        // The row is inserted straight into offlineimage. insert returns the new row id as a long,
        // which is then used as the offline image id.
        int local = (int) driver.app.getDatabaseHelper().getWritableDatabase().insert("offlineimage", null, values);

        android.graphics.Bitmap fromServer = com.priverix.facereview.data.ImageDownloader.getImage(driver.app, false, com.priverix.facereview.data.ImageType.Normal, online);
        // The first fetch has no cached copy, so it comes from the server and is blue.
        assertTrue(android.graphics.Color.blue(fromServer.getPixel(5, 5)) > 200);
        TestServer.SERVER.stop();
        try {
            // With the server stopped, this call can only succeed from a cached copy.
            assertTrue(com.priverix.facereview.data.ImageDownloader.getImage(driver.app, false, com.priverix.facereview.data.ImageType.Normal, online) != null);
            // Clearing the memory cache forces the next fetch to come from the disk cache.
            driver.app.getImageMemoryCache().evictAll();
            android.graphics.Bitmap fromDisk = com.priverix.facereview.data.ImageDownloader.getImage(driver.app, false, com.priverix.facereview.data.ImageType.Normal, online);
            assertTrue(android.graphics.Color.blue(fromDisk.getPixel(5, 5)) > 200);
            // The true flag selects the offline store, keyed by the row id rather than the server
            // id.
            android.graphics.Bitmap offline = com.priverix.facereview.data.ImageDownloader.getImage(driver.app, true, com.priverix.facereview.data.ImageType.Normal, local);
            assertTrue(android.graphics.Color.red(offline.getPixel(5, 5)) > 200);
        } finally {
            // The server is restarted even if an assertion failed, so later tests find it running
            // on the backend.port system property.
            TestServer.SERVER.start(Integer.getInteger("backend.port"));
        }
    }
}
