/*
 * Robolectric tests of the app's messaging, checked against TestServer.SERVER. They cover text
 * messages needing credit, unread counts from polling, paging of older messages, deleting a
 * conversation or opening the partner's gallery, stickers paid with gift credit, and images from
 * the gallery, the camera or the user's own photos. Static helpers carry the shared steps: writer
 * makes a partner who has credit, openConversation reaches a chat from the Messages tab, and type
 * sends text. buy, buyFromOffer and buyFromSettings complete a purchase through PurchaseActivity.
 * Each test seeds the server through TestUsers, then drives the screen and waits with waitFor on
 * server records or shown text.
 */
package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.priverix.facereview.view.ConversationView;

import java.awt.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @org.junit.After
    public void closeApp() {
        AppDriver.closeAll();
    }

    /** Someone with a photo and message credit, bought through the server as their app does. */
    static TestUsers writer(String prefix) throws Exception {
        TestUsers person = TestUsers.create(prefix, "MALE");
        person.upload(Color.BLUE);
        // Buys write30 on the server for the person; the order id carries their id, so several
        // writers get distinct orders.
        person.post("/user/registerAndroidPurchase", "signature=s&details=" + TestUsers.encode("{\"orderId\":\"w-" + person.id + "\",\"productId\":\"write30\"}"));
        return person;
    }

    /** Opens the conversation with the person from the Messages tab's list (Back first, if a conversation shows). */
    static ConversationView openConversation(AppDriver driver, TestUsers person) throws Exception {
        driver.tab(3);
        ListView list = AppDriver.find(driver.activity.findViewById(R.id.mainContent), ListView.class);
        // A hidden list means a conversation is open over it; Back closes that before the row is
        // looked for.
        if (!list.isShown()) {
            driver.activity.onBackPressed();
            AppDriver.idle();
        }
        waitFor(() -> ListJobsTest.names(list).contains(person.name));
        int row = ListJobsTest.names(list).indexOf(person.name);
        // Clicks the row as a user would, passing the row view shown on screen, its position and
        // an id of 0.
        list.performItemClick(AppDriver.onScreen(list, row), row, 0);
        ConversationView conversation = AppDriver.find(driver.activity.findViewById(R.id.mainContent), ConversationView.class);
        // The conversation is found right after the click but may show later, so it is waited on.
        waitFor(conversation::isShown);
        return conversation;
    }

    static void type(ConversationView conversation, String text) {
        ((android.widget.EditText) conversation.findViewById(R.id.messageInput)).setText(text);
        View send = conversation.findViewById(R.id.sendButton);
        // The send button must be laid out with a height and lie within the conversation's bounds,
        // so a user could reach it, before it is clicked.
        assertTrue("Send is on screen", send.isShown() && send.getHeight() > 0 && send.getBottom() <= conversation.getHeight());
        send.performClick();
        AppDriver.idle();
    }

    /** Buys an item as the code's purchase path does, the store stand-in having sold it at the test's word. */
    static void buy(AppDriver driver, String sku, android.content.Intent purchase) throws Exception {
        // The app's purchase intent must aim at PurchaseActivity.
        assertEquals(PurchaseActivity.class.getName(), purchase.getComponent().getClassName());
        // Records the purchase of the sku ahead of time, with a unique order id from nanoTime and
        // an empty developer payload.
        com.android.vending.billing.util.IabHelper.recordPurchase(new com.android.vending.billing.util.Purchase(sku,
                "{\"orderId\":\"order-" + System.nanoTime() + "\",\"productId\":\"" + sku + "\",\"developerPayload\":\"\"}", "signature"));
        // Runs PurchaseActivity with the app's intent and waits until it finishes with RESULT_OK.
        PurchaseActivity store = org.robolectric.Robolectric.buildActivity(PurchaseActivity.class, purchase).setup().get();
        waitFor(() -> org.robolectric.Shadows.shadowOf(store).getResultCode() == android.app.Activity.RESULT_OK);
    }

    /** Presses Buy on a buy-credit offer, which opens the personal settings page, and buys the item there. */
    static void buyFromOffer(AppDriver driver, android.app.Dialog offer, String sku) throws Exception {
        offer.findViewById(R.id.imageButtonBuyCredit).performClick();
        AppDriver.idle();
        // The Buy button must have moved the app to tab 5, personal settings.
        assertEquals(5, AppDriver.selectedTab(driver.activity));
        // Picks the entry found by the sku followed by a space; the activity this starts is the
        // purchase intent handed to buy.
        AppDriver.dialogWithText(sku + " ").performClick();
        AppDriver.idle();
        buy(driver, sku, org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivity());
    }

    @Test
    public void sendingNeedsMessageCreditWhichAPurchaseGives() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers bob = writer("bob");
        bob.post("/message/send", "receiverId=" + TestUsers.sessionOf(me).id + "&message=" + TestUsers.encode("hello there"));
        ConversationView conversation = openConversation(driver, bob);
        waitFor(() -> AppDriver.text(conversation).contains("hello there"));

        // Without credit, sending is refused with a buy offer.
        type(conversation, "hi bob");
        android.app.Dialog refusal = AppDriver.dialog();
        assertEquals(driver.activity.getString(R.string.buy_write_credit), ((android.widget.TextView) refusal.findViewById(R.id.buyCreditText)).getText().toString());
        buyFromOffer(driver, refusal, "write30");
        // Success is read from the app's own credit state.
        waitFor(() -> driver.app.getCredits().haveValidWriteCredit());

        // Opened again because the purchase left the Messages tab.
        ConversationView again = openConversation(driver, bob);
        type(again, "hi bob");
        // The reply must reach the server addressed to bob and also show in the chat.
        waitFor(() -> TestServer.SERVER.getMessages().stream().anyMatch(m -> m.receiver == bob.id && m.text.equals("hi bob")));
        waitFor(() -> AppDriver.text(again).contains("hi bob"));
    }

    @Test
    public void newMessagesArriveByPollingAndTheUnreadCountShowsOnTheTab() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        int myId = TestUsers.sessionOf(me).id;
        TestUsers bob = writer("bob");
        bob.post("/message/send", "receiverId=" + myId + "&message=first");
        // Unread counts come from the fetcher; fetchNow skips the wait for its next poll.
        driver.activity.getUnreadFetcher().fetchNow();
        // Child 3 of mainTabs is the Messages tab, whose label gains " (1)" for one unread
        // message.
        waitFor(() -> ((android.widget.TextView) ((android.view.ViewGroup) driver.activity.findViewById(R.id.mainTabs)).getChildAt(3)).getText().toString()
                .equals(driver.activity.getString(R.string.main_tab_messages) + " (1)"));

        ConversationView conversation = openConversation(driver, bob);
        // No fetchNow here: the open conversation must pick the message up by its own polling.
        bob.post("/message/send", "receiverId=" + myId + "&message=" + TestUsers.encode("are you there?"));
        waitFor(() -> AppDriver.text(conversation).contains("are you there?"));
        // With the message read, the next fetch returns the tab to its bare label.
        driver.activity.getUnreadFetcher().fetchNow();
        waitFor(() -> ((android.widget.TextView) ((android.view.ViewGroup) driver.activity.findViewById(R.id.mainTabs)).getChildAt(3)).getText().toString()
                .equals(driver.activity.getString(R.string.main_tab_messages)));
    }

    @Test
    public void olderMessagesLoadWhenTheConversationIsScrolledToItsTop() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        int myId = TestUsers.sessionOf(me).id;
        TestUsers bob = writer("bob");
        // Forty messages, line1 the oldest and line40 the newest.
        for (int i = 1; i <= 40; i++) bob.post("/message/send", "receiverId=" + myId + "&message=line" + i);
        ConversationView conversation = openConversation(driver, bob);
        ListView messages = (ListView) conversation.findViewById(R.id.messagesList);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() >= 30);
        // Half a second of real time and of main-looper time let any pending load finish, so the
        // count below shows that opening loads no more than 30.
        Thread.sleep(500);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // 30 rows with the last, 29, visible: the chat opens at its newest message and holds only
        // part of the 40.
        assertEquals("the chat opens at its newest message", 30, messages.getAdapter().getCount());
        assertEquals(29, messages.getLastVisiblePosition());
        // Scrolling to the top must load the 10 older messages.
        messages.setSelection(0);
        waitFor(() -> messages.getAdapter().getCount() == 40);
        // Row 0 now holds line1; the " |" after it keeps line10 to line19 from matching.
        assertTrue(AppDriver.text(messages.getAdapter().getView(0, null, messages)).contains("line1 |"));
    }

    @Test
    public void deleteAConversationOrOpenThePartnersGalleryFromItsRow() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        int myId = TestUsers.sessionOf(me).id;
        TestUsers carl = writer("carl");
        // Carl writes first, then bob, so both have a row.
        carl.post("/message/send", "receiverId=" + myId + "&message=hello");
        TestUsers bob = writer("bob");
        bob.post("/message/send", "receiverId=" + myId + "&message=hi");
        driver.tab(3);
        ListView list = AppDriver.find(driver.activity.findViewById(R.id.mainContent), ListView.class);
        waitFor(() -> ListJobsTest.names(list).containsAll(java.util.List.of(bob.name, carl.name)));

        // Long-pressing bob's row offers a menu; delete_conversation then asks for confirmation.
        longClick(list, ListJobsTest.names(list).indexOf(bob.name));
        AppDriver.pick(null, driver.activity.getString(R.string.delete_conversation));
        AppDriver.press(AppDriver.dialog(), android.content.DialogInterface.BUTTON_POSITIVE);
        // Deleting marks bob's messages as hidden for me on the server rather than removing them.
        waitFor(() -> TestServer.SERVER.getMessages().stream().filter(m -> m.sender == bob.id).allMatch(m -> m.hiddenFor.contains(myId)));
        // Only bob's row goes; carl's stays.
        waitFor(() -> !ListJobsTest.names(list).contains(bob.name) && ListJobsTest.names(list).contains(carl.name));

        longClick(list, ListJobsTest.names(list).indexOf(carl.name));
        // Opening the gallery switches to tab 0 and shows a toast naming carl.
        AppDriver.pick(null, driver.activity.getString(R.string.photo_gallery));
        waitFor(() -> AppDriver.selectedTab(driver.activity) == 0);
        waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast(driver.activity.getString(R.string.like_gallery_opened, carl.name)));
        // A second of real time then idling lets the card load before its text is read; carl must
        // show and bob must not.
        Thread.sleep(1000);
        AppDriver.idle();
        String card = AppDriver.text(driver.activity.findViewById(R.id.mainContent));
        assertTrue(card, card.contains(carl.name) && !card.contains(bob.name));
    }

    static void longClick(ListView list, int row) {
        // Calls the long-click listener directly with the on-screen row and an id of 0, then idles
        // so its menu can appear.
        list.getOnItemLongClickListener().onItemLongClick(list, AppDriver.onScreen(list, row), row, 0);
        AppDriver.idle();
    }

    /** Buys an item from a credit button of the personal settings page. */
    static void buyFromSettings(AppDriver driver, int button, String sku) throws Exception {
        driver.tab(5);
        ((android.support.v4.view.ViewPager) driver.activity.findViewById(R.id.mainContent).findViewById(R.id.pager)).setCurrentItem(0);
        AppDriver.idle();
        driver.activity.findViewById(button).performClick();
        AppDriver.dialogWithText(sku + " ").performClick();
        AppDriver.idle();
        buy(driver, sku, org.robolectric.Shadows.shadowOf(driver.activity).getNextStartedActivity());
    }

    static void chooseSticker(ConversationView conversation, int index) {
        conversation.findViewById(R.id.buttonSendGiftMsg).performClick();
        AppDriver.idle();
        // The sticker dialog is the latest one; index picks a cell of its grid, whose giftImage is
        // clicked.
        android.widget.GridView stickers = (android.widget.GridView) AppDriver.dialog().findViewById(R.id.gridView1);
        AppDriver.onScreen(stickers, index).findViewById(R.id.giftImage).performClick();
        AppDriver.idle();
    }

    @Test
    public void sendAStickerOnceStickerCreditIsBoughtAndCountItDown() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers bob = writer("bob");
        bob.post("/message/send", "receiverId=" + TestUsers.sessionOf(me).id + "&message=hi");
        ConversationView conversation = openConversation(driver, bob);
        // Taken before choosing, so nextDialog finds the dialog that the choice opens.
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooseSticker(conversation, 10);
        android.app.Dialog offer = AppDriver.nextDialog(chooser);
        // Without gift credit, choosing sticker 10 gives an offer naming the puppy and bob.
        assertEquals(driver.activity.getString(R.string.buy_sticker_credit, "puppy", bob.name),
                ((android.widget.TextView) offer.findViewById(R.id.buyCreditText)).getText().toString());
        buyFromOffer(driver, offer, "gift5");
        // gift5 gives 5 gift credits.
        waitFor(() -> driver.app.getCredits().getCreditGiftsAmount() == 5);

        ConversationView again = openConversation(driver, bob);
        chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        chooseSticker(again, 10);
        // With credit, the same choice asks for confirmation instead.
        android.app.Dialog confirm = AppDriver.nextDialog(chooser);
        assertEquals(driver.activity.getString(R.string.send_sticker_confirm, driver.activity.getString(R.string.doggySticker), bob.name), AccountJobsTest.message(confirm));
        AppDriver.press(confirm, android.content.DialogInterface.BUTTON_POSITIVE);
        // The server must get a GIFT message of subType Puppy for bob.
        waitFor(() -> TestServer.SERVER.getMessages().stream().anyMatch(m -> m.receiver == bob.id && "GIFT".equals(m.type) && "Puppy".equals(m.subType)));
        waitFor(() -> AppDriver.text(again).contains(driver.activity.getString(R.string.conversation_sent_sticker_msg, driver.activity.getString(R.string.doggySticker))));
        // One credit is spent: 4 remain both in the app and on the server.
        waitFor(() -> driver.app.getCredits().getCreditGiftsAmount() == 4);
        assertEquals(4, AccountJobsTest.serverUser(me).gifts);
    }

    static long imagesFrom(int sender, int receiver) {
        // Counts IMAGE messages from sender to receiver on the server; the image test waits for
        // this count to rise by one per send.
        return TestServer.SERVER.getMessages().stream().filter(m -> m.sender == sender && m.receiver == receiver && "IMAGE".equals(m.type)).count();
    }

    /** Presses one of the image dialog's buttons and gives the intent the app then started, if any. */
    static void imageSource(ConversationView conversation, int button) {
        conversation.findViewById(R.id.buttonSendImageMsg).performClick();
        AppDriver.idle();
        AppDriver.dialog().findViewById(button).performClick();
        AppDriver.idle();
    }

    @Test
    public void sendImagesFromThePhonesGalleryTheCameraAndMyAppPhotos() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers mine = TestUsers.sessionOf(me);
        // A photo of my own, needed for the own-photos choice at the end.
        mine.upload(Color.MAGENTA);
        TestUsers bob = writer("bob");
        bob.post("/message/send", "receiverId=" + mine.id + "&message=hi");
        // Write credit is bought first, so the sends are not refused.
        buyFromSettings(driver, R.id.personalWriteCreditButton, "write30");
        ConversationView conversation = openConversation(driver, bob);
        org.robolectric.shadows.ShadowActivity activity = org.robolectric.Shadows.shadowOf(driver.activity);

        imageSource(conversation, R.id.dialog_sendImageMessage_gallery_button);
        // The gallery button starts an activity for result; its intent is needed to deliver that
        // result.
        android.content.Intent pick = activity.getNextStartedActivityForResult().intent;
        java.io.File picked = new java.io.File(driver.activity.getCacheDir(), "picked.png");
        java.nio.file.Files.write(picked.toPath(), TestUsers.photo(Color.RED));
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Answers the pick with a file URI to a real PNG in the cache; a confirmation dialog
        // follows it.
        activity.receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(picked)));
        AppDriver.press(AppDriver.nextDialog(before), android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> imagesFrom(mine.id, bob.id) == 1);

        // The media provider must exist before the camera is asked for; it is registered under the
        // authority media.
        org.robolectric.Robolectric.setupContentProvider(MediaScannerProvider.class, "media");
        imageSource(conversation, R.id.dialog_sendImageMessage_camera_button);
        android.content.Intent camera = activity.getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The test writes the shot as imageMessage.png in external storage, where it expects the
        // app to read it.
        java.io.File shot = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "imageMessage.png");
        shot.getParentFile().mkdirs();
        java.nio.file.Files.write(shot.toPath(), TestUsers.photo(Color.GREEN));
        before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The camera result carries null data; the picture is already on disk.
        activity.receiveResult(camera, android.app.Activity.RESULT_OK, null);
        AppDriver.press(AppDriver.nextDialog(before), android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> imagesFrom(mine.id, bob.id) == 2);

        before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        imageSource(conversation, R.id.dialog_sendImageMessage_ffGallery_button);
        // The own-photos choice opens a grid of my photos; the first is picked and its send
        // confirmed.
        android.app.Dialog photos = AppDriver.nextDialog(before);
        android.widget.GridView grid = AppDriver.find(photos.getWindow().getDecorView(), android.widget.GridView.class);
        AppDriver.onScreen(grid, 0).findViewById(R.id.giftImage).performClick();
        AppDriver.press(AppDriver.nextDialog(photos), android.content.DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> imagesFrom(mine.id, bob.id) == 3);
    }

    @Test
    public void aReceivedImageShowsInTheConversation() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers bob = writer("bob");
        int myId = TestUsers.sessionOf(me).id;
        bob.post("/message/send", "receiverId=" + myId + "&message=look");
        // Bob sends a text and then an image, giving two rows.
        bob.sendImage(myId, Color.YELLOW);
        ConversationView conversation = openConversation(driver, bob);
        ListView messages = (ListView) conversation.findViewById(R.id.messagesList);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        // Row 1, the image, built fresh from the adapter.
        View row = messages.getAdapter().getView(1, null, messages);
        android.widget.ImageView image = (android.widget.ImageView) row.findViewById(R.id.messageGift);
        waitFor(() -> image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // The image view must end up with a bitmap of the expected width.
        assertEquals(40, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Its text names bob as the sender of the image.
        assertTrue(AppDriver.text(row).contains(driver.activity.getString(R.string.conversation_receive_image_msg, bob.name)));
    }
}
