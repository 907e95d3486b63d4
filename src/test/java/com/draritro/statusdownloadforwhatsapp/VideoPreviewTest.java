/*
 * Exercises VideoPreviewActivity under Robolectric: a bundled clip is copied to the item's path,
 * the activity starts with that MediaItem as the "albumContent" extra, and the test checks that
 * the player is bound to the view, plays at once and reports about one second of duration. Pausing
 * must drop the player, the track selector and the view's player, and resuming must bind a player
 * again. A second test checks that the activity finishes when started with no item.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.album.adapter.MediaItem;

import com.draritro.statusdownloadforwhatsapp.ui.VideoPreviewActivity;
import com.google.android.exoplayer2.Player;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    @Test
    public void playsTheItemsFileAndReleasesThePlayerWhilePaused() throws Exception {
        MediaItem item = new MediaItem();
        item.type = 2;
        item.filePath = AppRun.file("WhatsApp/Media/.Statuses/clip.mp4", "").getPath();
        // REPLACE_EXISTING keeps the copy from throwing FileAlreadyExistsException if the clip is
        // already at that path.
        Files.copy(getClass().getResourceAsStream("/clip.mp4"), new File(item.filePath).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ActivityController<VideoPreviewActivity> controller = Robolectric.buildActivity(VideoPreviewActivity.class,
                new Intent().putExtra("albumContent", item)).setup();
        VideoPreviewActivity activity = controller.get();
        assertSame(activity.player, activity.playerView.getPlayer());
        assertTrue(activity.player.getPlayWhenReady());
        // The player reaches READY asynchronously, and until then getDuration gives no real
        // length, so the duration check must wait.
        AppRun.waitUntil(() -> activity.player.getPlaybackState() == Player.STATE_READY);
        // The 100 ms delta accepts any reported duration from 900 to 1100 ms.
        assertEquals(1000, activity.player.getDuration(), 100);

        controller.pause();
        assertNull(activity.player);
        assertNull(activity.trackSelector);
        assertNull(activity.playerView.getPlayer());
        controller.resume();
        assertNotNull(activity.player);
        assertSame(activity.player, activity.playerView.getPlayer());
    }

    @Test
    public void finishesWithoutAnItem() {
        // setup() runs with no intent extras, so there is no item to preview.
        assertTrue(Robolectric.buildActivity(VideoPreviewActivity.class).setup().get().isFinishing());
    }
}
