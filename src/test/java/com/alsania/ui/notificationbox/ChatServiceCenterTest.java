/*
 * Runs the customer-service chat screen under Robolectric for a signed-in user, against a chat
 * server started once for the class. The first test sends a typed line and waits for it to be
 * listed. It then picks a picture through the album screen and checks that the store counts one
 * chat picture for that user. The second test opens the screen with the ban dialog's extras and
 * waits for the appeal line. After each test the screens are closed and the chat session is ended.
 */
package com.alsania.ui.notificationbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.alsania.ui.HomeActivity;
import com.alsania.ui.R;
import com.alsania.ui.ScreenDriver;
import com.alsania.ui.ScreenTest;
import com.alsania.utils.XmppManager;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubchat.ChatServer;
import stubserver.SocialHandlers;
import stubserver.Store;

/**
 * The customer-service chat ChatServiceCenterActivity, opened with the extras the message box and
 * NotificationBox give it (the service's uid): it signs in to chat, a typed line is listed as
 * sent, and a photo picked through the album is uploaded (v2/image/uploadMsgPic).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatServiceCenterTest extends ScreenTest {

    @BeforeClass
    public static void startChat() throws Exception {
        ChatServer.start();
        // New users of this class get uids counted from 741001.
        server.store().startUidsAt(741001);
    }

    @After
    public void closeScreens() {
        driver.close();
        // XmppManager is a singleton, so without this a login from an earlier test could already
        // satisfy the wait for isLoggedIn in the next test.
        XmppManager.getInstance().disconnect();
    }

    @Test
    public void textAndPhotoGoToCustomerService() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social2_cs_user");
        int me = server.store().findAccount("social2_cs_user").uid;
        Store.User desk = server.store().addUser("social2_cs_desk");
        Bundle bundle = new Bundle();
        bundle.putInt("fuid", desk.uid);
        home.startActivity(new Intent(home, ChatServiceCenterActivity.class).putExtras(bundle));
        // The wait ends only when the chat screen is on top and the chat login has finished, with
        // up to 15000 ms for both.
        assertTrue(driver.runUntil(d -> d.top() instanceof ChatServiceCenterActivity
                && XmppManager.getInstance().isLoggedIn(), 15000));
        Activity chat = driver.top();

        ((EditText) chat.findViewById(R.id.et_chat_context)).setText("我的账号被封了");
        assertTrue(driver.tap(R.id.btn_chat_send));
        assertTrue("not listed: " + driver.texts(), driver.runUntil(d -> d.texts().contains("我的账号被封了"), 5000));
        // An empty box after the send shows that the sent line was taken out of the input.
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_context)).getText().toString());

        // the photo button opens the album; the user picks a picture there
        File picture = new File(home.getCacheDir(), "social2_cs.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8×8 PNG written to the cache dir gives a real file that FileProvider can turn
            // into a content uri.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(driver.tap(R.id.btn_chat_image));
        assertTrue(driver.top() instanceof EasyPhotosActivity);
        Activity album = driver.top();
        // The album's own pending request for a result is kept so that a result can be fed back to
        // it.
        ShadowActivity.IntentForResult pick = shadowOf(album).getNextStartedActivityForResult();
        Uri uri = FileProvider.getUriForFile(home, home.getPackageName() + ".fileprovider", picture);
        // the picked file is read through its content stream (the host's FileDescriptor of a
        // provider's stream can't be closed on Java 17 without --add-opens)
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(Files.readAllBytes(picture.toPath())));
        // The result comes back in two hops: the album gets the picked uri with RESULT_OK, and the
        // result it sets is then relayed as the result of the chat screen's request.
        shadowOf(album).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult opened = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(opened.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // The test asks for exactly 1 picture, so a second upload would also fail it.
        assertTrue("photo not uploaded", driver.runUntil(d -> SocialHandlers.of(server.store()).chatPictures(me) == 1, 10000));
    }

    @Test
    public void banAppealSendsTheShowIdAndReason() throws Exception {
        HomeActivity home = driver.startSignedIn(server.store(), "social2_cs_banned");
        Store.User desk = server.store().addUser("social2_cs_desk2");
        // the extras DialogManager's ban dialog gives
        home.startActivity(new Intent(home, ChatServiceCenterActivity.class)
                .putExtra("fuid", desk.uid).putExtra("fnickname", "客服").putExtra("isOfficial", "1")
                .putExtra("isBanner", true).putExtra("showid", "741999").putExtra("reason", "发布广告"));
        // The appeal joins the showid and the ban reason into one text, with a newline between
        // them.
        assertTrue("appeal not sent: " + driver.texts(), driver.runUntil(d -> d.top() instanceof ChatServiceCenterActivity
                && d.texts().contains("showid:741999\n封号原因:发布广告"), 15000));
        // a banned user can only type
        assertTrue(!driver.top().findViewById(R.id.btn_chat_image).isShown());
    }
}
