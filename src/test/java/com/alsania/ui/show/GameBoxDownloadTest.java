package com.alsania.ui.show;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.alsania.show.utils.download.PreloadManager;
import com.alsania.show.utils.download.util.ResourceFiles;
import com.alsania.ui.ScreenDriver;
import com.bradavio.ui.R;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubchat.ChatServer;
import stubserver.RoomBoxPaths;
import stubserver.Store;

/**
 * The game box (the game icon: ChestBoxDialog): the first tap on a game downloads its package
 * (GameDownloadManager, the resource table gameResources) and unpacks it; the box closes when it
 * is in, and the next tap starts the game: its view (the engine, cocos2d-x) opens over the room,
 * and the room's game messages (type 299), queued till the game is ready, reach it. Minimized, it
 * leaves an icon in the room that resumes it; closed, another game can start. A game link (a
 * banner's showself://startGame/<code>, the room's game message) opens the box at that game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoxDownloadTest extends RoomTest {

    @Test
    public void gameIsDownloadedThenRunsOverTheRoom() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "game_anchor1");
        PullStreamActivity room = joined(RoomBoxTest.enterRoom(driver, server, "game_viewer1", anchor, 0));
        download(driver);
        assertTrue(new File(ResourceFiles.cacheDir, "58_1/src/main.js").isFile());

        // a game message for the room waits while no game runs
        ChatServer.pushToRoom(new JSONObject().put("type", 299).put("roomid", anchor.uid).put("spin", "game_viewer1"));
        assertTrue("game message not queued", driver.waitFor(d -> room.pendingGameMessages.size() == 1, 10000));
        driver.waitFor(d -> false, 1500);
        assertFalse(Cocos2dxJavascriptJavaBridge.evaluated().toString().contains("game_viewer1"));

        // downloaded: the next tap starts the game over the room, and the box closes
        startGame(driver, room);
        assertTrue("game message not handed to the game", driver.waitFor(
                d -> Cocos2dxJavascriptJavaBridge.evaluated().toString().contains("game_viewer1"), 10000));

        // minimized by the game: its icon in the room resumes it
        Cocos2dxJavascriptJavaBridge.minimizeGame();
        driver.step();
        assertFalse(room.mGLSurfaceView.isShown());
        assertTrue("game not resumed", RoomBoxTest.tapUntil(driver, R.id.view_minimized_game_icon,
                d -> room.mGLSurfaceView.isShown()));
        assertFalse(room.findViewById(R.id.view_minimized_game_icon).isShown());

        // closed by the game: the game box starts a game again
        Cocos2dxJavascriptJavaBridge.closeGame();
        driver.step();
        assertNull(room.mGLSurfaceView);
        startGame(driver, room);
    }

    @Test
    public void gameLinkOpensTheBoxAtTheGame() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "game_anchor2");
        RoomBoxPaths.of(server.store()).addPoster(anchor.uid, "转盘", "", server.url() + "/h5/activity/wheel.html", 1);
        PullStreamActivity room = joined(RoomBoxTest.enterRoom(driver, server, "game_viewer2", anchor, 0));
        WebView banner = (WebView) ((com.tencent.smtt.sdk.WebView) room.findViewById(R.id.wv_show_banner)).getView();
        assertTrue("banner not loaded", driver.waitFor(d -> shadowOf(banner).getLastLoadedUrl() != null, 15000));
        PreloadManager.clearAllCache();

        // the banner's link to a game not downloaded: the game box opens at it, downloads it and closes
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "showself://startGame/58");
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("game not downloaded", driver.waitFor(d -> unpacked().isFile() && !box.isShowing(), 15000));
        assertNull(room.mGLSurfaceView);

        // downloaded: the link starts it, and the box closes
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "showself://startGame/58");
        assertTrue("game not started", driver.waitFor(d -> room.gameReady && !ShadowDialog.getLatestDialog().isShowing(), 5000));
        View game = room.mGLSurfaceView;

        // the room's game message (223, subtype 6: game 56, not in this room's box) starts no second game
        ChatServer.pushToRoom(new JSONObject().put("type", 223).put("subtype", 6).put("roomid", anchor.uid));
        assertTrue("game box not shown", driver.waitFor(d -> ShadowDialog.getLatestDialog() != box
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertSame(game, room.mGLSurfaceView);
        assertEquals(58, room.currentGameCode);
    }

    /** The package 58_1.zip unpacked into the game cache's folder 58_1. */
    static File unpacked() {
        return new File(ResourceFiles.cacheDir, "58_1/game.json");
    }

    /**
     * Opens the game box and taps the game: with the app's caches cleared (PreloadManager.clearAllCache:
     * a download of an earlier test of this process is forgotten) the first tap downloads and unpacks
     * it, and the box closes when it is in.
     */
    static void download(ScreenDriver driver) throws Exception {
        PreloadManager.clearAllCache();
        assertTrue("game box not shown", RoomBoxTest.tapUntil(driver, R.id.icon_show_game,
                d -> RoomBoxTest.dialogText("幸运转盘") != null));
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("game not downloaded", RoomBoxTest.tapTextUntil(driver, "幸运转盘",
                d -> unpacked().isFile() && !box.isShowing()));
    }

    /** Taps the downloaded game in the game box: the box closes and the game's view shows over the room. */
    static void startGame(ScreenDriver driver, PullStreamActivity room) throws Exception {
        assertTrue("game box not shown", RoomBoxTest.tapUntil(driver, R.id.icon_show_game,
                d -> RoomBoxTest.dialogText("幸运转盘") != null));
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue("game not started", RoomBoxTest.tapTextUntil(driver, "幸运转盘", d -> !box.isShowing()));
        View game = room.mGLSurfaceView;
        assertTrue("game view not shown", game != null && game.isShown() && game.getWidth() > 0);
        assertTrue("game not ready", driver.waitFor(d -> room.gameReady, 5000));
    }
}
