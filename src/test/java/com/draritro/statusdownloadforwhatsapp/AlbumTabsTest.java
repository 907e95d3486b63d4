/*
 * Robolectric tests of the album tabs. Each test writes files under the emulated external storage
 * with AppRun.file, starts MainActivity with storage allowed, and selects a tab by index: 0
 * Statuses, 1 Images, 2 Videos, 3 Gifs, 4 Downloaded. It then checks the tab's AlbumFragment: its
 * items list, the cards bound in its RecyclerView, and which of its empty views is visible.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.album.adapter.AlbumViewHolder;
import app.album.ui.AlbumFragment;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlbumTabsTest {

    @Test
    public void statusesTabListsTheStatusFolderFoundFromAnImageBucket() throws Exception {
        AppRun.file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", "image");
        // The .Statuses folder holds four files, but three items are expected, so the .nomedia
        // file is not listed.
        AppRun.file("WhatsApp/Media/.Statuses/.nomedia", "");
        File video = AppRun.file("WhatsApp/Media/.Statuses/s2.mp4", "video");
        // The shadow retriever serves this duration for the path. 45000 ms is 45 s and should show
        // as "00:45". 3725000 ms is 1 h 2 min 5 s and should show as "1:02:05".
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "45000");
        File longVideo = AppRun.file("WhatsApp/Media/.Statuses/s3.mp4", "video");
        ShadowMediaMetadataRetriever.addMetadata(longVideo.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        AppRun.file("WhatsApp/Media/.Statuses/s1.jpg", "image");
        AlbumFragment tab = AppRun.showTab(AppRun.start(true), 0);

        assertEquals(3, tab.items.size());
        // A card exists only once the RecyclerView has laid out its view holder, so this waits
        // until the third one is bound.
        AppRun.waitUntil(() -> AppRun.card(tab, 2) != null);
        // A TreeMap sorts the labels by file name, so the expected string does not depend on the
        // order the tab lists its items in.
        Map<String, String> labels = new TreeMap<>();
        for (int i = 0; i < 3; i++) {
            AlbumViewHolder card = AppRun.card(tab, i);
            // Stripping the .Statuses folder path leaves the bare file name as the key. A card
            // whose duration layout is hidden is recorded as "none".
            labels.put(tab.items.get(i).filePath.replace(video.getParent() + "/", ""),
                    card.durationLayout.getVisibility() == View.VISIBLE ? card.durationText.getText().toString() : "none");
        }
        assertEquals("{s1.jpg=none, s2.mp4=00:45, s3.mp4=1:02:05}", labels.toString());
    }

    @Test
    public void bucketTabsListTheirMediaStoreBucketAndReloadOnPull() throws Exception {
        AppRun.file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", "image");
        AppRun.file("WhatsApp/Media/WhatsApp Video/VID-1.mp4", "video");
        MainActivity activity = AppRun.start(true);
        // The Videos tab should list only the mp4 and the Images tab only the jpg.
        assertEquals("VID-1.mp4", AppRun.names(AppRun.showTab(activity, 2).items));
        AlbumFragment images = AppRun.showTab(activity, 1);
        assertEquals("IMG-1.jpg", AppRun.names(images.items));

        // A modification time 5 s in the future makes the new image the newest, so after the
        // reload it should come first.
        AppRun.file("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", "image").setLastModified(System.currentTimeMillis() + 5000);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(images.swipeRefresh, "mListener")).onRefresh();
        // A tap while the grid reloads opens the file that the grid shows
        AppRun.card(images, 0).thumbnail.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("imagePath").endsWith("/IMG-1.jpg"));
        // The reload has finished once its albumLoader task reports FINISHED.
        AppRun.waitUntil(() -> AppRun.done(images.albumLoader));
        assertEquals("IMG-2.jpg IMG-1.jpg", AppRun.names(images.items));
    }

    @Test
    public void downloadedTabReloadsEachTimeItIsShown() throws Exception {
        MainActivity activity = AppRun.start(true);
        AlbumFragment saved = AppRun.showTab(activity, 4);
        // StatusSaver does not exist yet, so the Downloaded tab shows its refresh empty view.
        assertEquals(View.VISIBLE, saved.emptyRefreshView.getVisibility());

        AppRun.file("StatusSaver/saved.jpg", "image");
        // Leaving the tab and showing it again, with no pull, must be enough to pick up the file
        // saved meanwhile.
        AppRun.showTab(activity, 3);
        AppRun.showTab(activity, 4);
        assertEquals("saved.jpg", AppRun.names(saved.items));
        assertEquals(View.VISIBLE, saved.recyclerView.getVisibility());
    }

    @Test
    public void tabsWithoutMediaShowTheirEmptyViews() throws Exception {
        AppRun.file("WhatsApp/Media/.Statuses/s1.jpg", "image");
        MainActivity activity = AppRun.start(true);
        AlbumFragment statuses = AppRun.showTab(activity, 0);
        assertEquals(View.VISIBLE, statuses.toDoEmptyView.getVisibility());
        assertEquals(View.GONE, statuses.recyclerView.getVisibility());
        assertEquals(View.VISIBLE, AppRun.showTab(activity, 3).emptyView.getVisibility());
    }
}
