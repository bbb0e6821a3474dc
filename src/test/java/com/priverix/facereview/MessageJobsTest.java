package com.priverix.facereview;

import static com.priverix.facereview.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.priverix.facereview.view.ConversationView;

import java.awt.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    /** Someone with a photo and message credit, bought through the server as their app does. */
    static TestUsers writer(String prefix) throws Exception {
        TestUsers person = TestUsers.create(prefix, "MALE");
        person.upload(Color.BLUE);
        person.post("/user/registerAndroidPurchase", "signature=s&details=" + TestUsers.encode("{\"orderId\":\"w-" + person.id + "\",\"productId\":\"write30\"}"));
        return person;
    }

    @Test
    public void explore() throws Exception {
        AppDriver driver = new AppDriver();
        String me = AccountJobsTest.register(driver);
        TestUsers bob = writer("bob");
        bob.post("/message/send", "receiverId=" + TestUsers.sessionOf(me).id + "&message=" + TestUsers.encode("hello there"));
        driver.tab(3);
        for (int i = 0; i < 20; i++) { Thread.sleep(100); AppDriver.idle(); }
        System.out.println("SCREEN " + driver.screen());
        ListView list = AppDriver.find(driver.activity.findViewById(R.id.mainContent), ListView.class);
        System.out.println("ROWS " + list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        System.out.println("ROW " + AppDriver.text(row));
        list.performItemClick(row, 0, 0);
        for (int i = 0; i < 20; i++) { Thread.sleep(100); AppDriver.idle(); }
        System.out.println("SCREEN2 " + driver.screen());
    }
}
