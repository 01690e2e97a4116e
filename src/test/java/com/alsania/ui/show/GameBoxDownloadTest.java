package com.alsania.ui.show;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alsania.show.utils.download.util.ResourceFiles;
import com.bradavio.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stubserver.Store;

/**
 * The game box (the game icon: ChestBoxDialog): the first tap on a game downloads its package
 * (GameDownloadManager, the resource table gameResources) and unpacks it; the box closes when it
 * is in, and the next tap starts the game.
 */
@RunWith(RobolectricTestRunner.class)
public class GameBoxDownloadTest extends RoomTest {

    @Test
    public void gameIsDownloadedAndUnpackedThenStarts() throws Exception {
        Store.User anchor = RoomBoxTest.anchor(server, "game_anchor1");
        RoomBoxTest.enterRoom(driver, server, "game_viewer1", anchor, 0);
        assertTrue("game box not shown", RoomBoxTest.tapUntil(driver, R.id.icon_show_game,
                d -> RoomBoxTest.dialogText("幸运转盘") != null));
        Dialog box = ShadowDialog.getLatestDialog();
        // the package 58_1.zip unpacks into the game cache's folder 58_1
        File unpacked = new File(ResourceFiles.cacheDir, "58_1/game.json");
        assertTrue("game not downloaded", RoomBoxTest.tapTextUntil(driver, "幸运转盘",
                d -> unpacked.isFile() && !box.isShowing()));
        assertTrue(new File(ResourceFiles.cacheDir, "58_1/src/main.js").isFile());

        // downloaded: the next tap starts the game, and the box closes
        assertTrue("game box not shown again", RoomBoxTest.tapUntil(driver, R.id.icon_show_game,
                d -> RoomBoxTest.dialogText("幸运转盘") != null));
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue("game not started", RoomBoxTest.tapTextUntil(driver, "幸运转盘", d -> !again.isShowing()));
    }
}
