/*
 * Runs one end-to-end account flow against the local test server: the app starts as a guest,
 * registers through the application object, uploads a few bytes as an image and reads them back
 * over HTTP. It then checks that the server stored the image under the new user's id.
 */
package com.priverix.facereview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priverix.facereview.data.City;
import com.priverix.facereview.data.Country;
import com.priverix.facereview.data.Utils;

import hu.obteren.facereview.common.util.HeightUnit;
import hu.obteren.facereview.common.util.Sex;
import hu.obteren.facereview.common.util.SexualOrientation;
import hu.obteren.facereview.common.util.WeightUnit;

import java.io.InputStream;
import java.net.URL;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAndImagesTest {

    @BeforeClass
    public static void startServer() {
        // Starts the shared backend once for the class, before the application logs in.
        TestServer.start();
    }

    @Test
    public void guestRegistersLogsInAndUploadsAnImageThatComesBackFromTheImagePrefix() throws Exception {
        FaceReviewApplication app = (FaceReviewApplication) RuntimeEnvironment.getApplication();

        // A guest session counts as a successful login, so the app is logged in but not yet as a
        // registered user.
        assertTrue(app.loginSafe());
        assertFalse(app.isRegisteredLoggedin());

        String password = Utils.computeSumNoException("secret1");
        // The nanoTime suffixes keep the name and e-mail unique across runs against the same
        // server; the modulo keeps the name's suffix to at most five digits.
        app.register("anna" + System.nanoTime() % 100000, "anna" + System.nanoTime() + "@example.com", Sex.FEMALE,
                Country.getByIso(app.getResources(), "HU"), new City("BUD", "Budapest"), 1990, 170, HeightUnit.CM, 60, WeightUnit.KG,
                null, "hello", password, SexualOrientation.HETERO, true, true, false, false);
        assertTrue(app.isRegisteredLoggedin());

        byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
        // The server's reply carries the id that the image URL and the server-side check both rely
        // on.
        int imageId = app.getDao().upload(png).getBody().imageId;
        // Builds the public image URL from the CDN prefix, the id and the png extension; the bytes
        // read back must match the upload exactly.
        try (InputStream in = new URL(app.getCdnPrefix() + "image/" + imageId + ".png").openStream()) {
            assertArrayEquals(png, in.readAllBytes());
        }
        // Confirms the upload was recorded under the registered user and not the earlier guest.
        assertTrue(TestServer.SERVER.getImages().stream().anyMatch(i -> i.id == imageId && i.userId == app.getLoggedUserId()));
    }
}
