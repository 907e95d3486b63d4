/*
 * Tests of GalleryPreviewActivity as opened by tapping a grid card. open writes IMG-0 with time 0
 * plus an older and a newer file in the given folder, taps a card, and builds the preview from the
 * intent the tap sent. page finds the fragment for a pager index. The tests check the order of the
 * opened list, the starting page and each page's buttons.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.album.adapter.MediaItem;
import app.album.ui.MediaPreviewFragment;

import com.draritro.statusdownloadforwhatsapp.ui.GalleryPreviewActivity;
import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;
import com.draritro.statusdownloadforwhatsapp.ui.VideoPreviewActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewTest {
    /**
     * open sets these, and the tests read them afterwards to compare paths.
     */
    File older, newer;

    // Taps the thumbnail at the grid position in the tab and starts the preview with the intent it sends
    GalleryPreviewActivity open(String folder, String olderName, String newerName, int tab, int position) throws Exception {
        // Time 0 makes IMG-0 the oldest image, so in the Images album positions 0, 1 and 2 are
        // IMG-2, IMG-1 and IMG-0. The Statuses album does not list it.
        AppRun.file("WhatsApp/Media/WhatsApp Images/IMG-0.jpg", "image").setLastModified(0);
        older = AppRun.file(folder + olderName, "older");
        // 1000000 ms against 2000000 ms fixes which file is older, whatever moment the files were
        // written.
        older.setLastModified(1000000);
        newer = AppRun.file(folder + newerName, "newer");
        newer.setLastModified(2000000);
        MainActivity main = AppRun.start(true);
        AppRun.card(AppRun.showTab(main, tab), position).thumbnail.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Robolectric records the started intent but does not launch it, so the preview is built
        // from that intent here.
        GalleryPreviewActivity preview = Robolectric.buildActivity(GalleryPreviewActivity.class, intent).setup().get();
        // Loading is done once the adapter is set and the current page's fragment has a view.
        AppRun.waitUntil(() -> preview.pagerAdapter != null && page(preview, preview.viewPager.getCurrentItem()) != null);
        return preview;
    }

    /**
     * The ViewPager can keep several page fragments alive, so the match is on imageIndex. A
     * fragment without a view is skipped, and null means that page is not built yet.
     */
    static MediaPreviewFragment page(GalleryPreviewActivity preview, int index) {
        for (Fragment fragment : preview.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MediaPreviewFragment && ((MediaPreviewFragment) fragment).imageIndex == index
                    && fragment.getView() != null) {
                return (MediaPreviewFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void tapOpensTheAlbumNewestFirstAtTheTappedPage() throws Exception {
        // Position 1 in the Images tab is IMG-1, so the preview should open on page 1.
        GalleryPreviewActivity preview = open("WhatsApp/Media/WhatsApp Images/", "IMG-1.jpg", "IMG-2.jpg", 1, 1);
        assertEquals("IMG-2.jpg IMG-1.jpg IMG-0.jpg", AppRun.names(preview.mediaItems));
        assertEquals("WhatsApp Images", preview.albumName);
        assertEquals(1, preview.viewPager.getCurrentItem());
        assertEquals(View.GONE, preview.tempImageView.getVisibility());
        MediaPreviewFragment page = page(preview, 1);
        assertEquals(older.getPath(), page.imagePath);
        // An image page has no play button, and download is hidden outside the Statuses album.
        assertEquals(View.GONE, page.playButton.getVisibility());
        assertEquals(View.GONE, page.downloadButton.getVisibility());
    }

    @Test
    public void backFinishesOnTheTappedPageAndOnAnother() throws Exception {
        GalleryPreviewActivity preview = open("WhatsApp/Media/WhatsApp Images/", "IMG-1.jpg", "IMG-2.jpg", 1, 0);
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        // A second preview from the same intent is moved off the tapped page to check that back
        // also finishes from another page.
        GalleryPreviewActivity other = Robolectric.buildActivity(GalleryPreviewActivity.class, preview.getIntent()).setup().get();
        AppRun.waitUntil(() -> other.pagerAdapter != null);
        // Passing false jumps straight to page 2 without a scroll animation.
        other.viewPager.setCurrentItem(2, false);
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void pageActionsPlayShareDownloadAndDelete() throws Exception {
        // In the Statuses album the newer s2.mp4 is position 0, so the first page is a video.
        GalleryPreviewActivity preview = open("WhatsApp/Media/.Statuses/", "s1.jpg", "s2.mp4", 0, 0);
        assertEquals("s2.mp4 s1.jpg", AppRun.names(preview.mediaItems));
        MediaPreviewFragment video = page(preview, 0);
        assertEquals(View.VISIBLE, video.playButton.getVisibility());
        video.playButton.performClick();
        Intent play = shadowOf(preview).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), play.getComponent().getClassName());
        // Play starts VideoPreviewActivity and passes the page's MediaItem as the serializable
        // "albumContent" extra.
        assertEquals(newer.getPath(), ((MediaItem) play.getSerializableExtra("albumContent")).filePath);

        video.shareButton.performClick();
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/.Statuses/s2.mp4"));
        assertEquals("video/*", share.getType());

        video.downloadButton.performClick();
        AppRun.waitUntil(() -> "Status saved successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The older file's folder is .Statuses, so four parents up is the storage root that holds
        // StatusSaver.
        assertTrue(new File(older.getParentFile().getParentFile().getParentFile().getParentFile(), "StatusSaver/s2.mp4").exists());

        video.deleteButton.performClick();
        // After the delete the list shrinks to one item and page 0 must be rebuilt, now showing
        // s1.jpg.
        AppRun.waitUntil(() -> preview.mediaItems.size() == 1 && page(preview, 0) != null);
        assertFalse(newer.exists());
        assertEquals(0, preview.viewPager.getCurrentItem());
        assertEquals(older.getPath(), page(preview, 0).imagePath);
    }

    @Test
    public void downloadOfAStatusGoneMeanwhileSaysItWasNotSaved() throws Exception {
        GalleryPreviewActivity preview = open("WhatsApp/Media/.Statuses/", "s1.jpg", "s2.mp4", 0, 0);
        newer.delete();
        page(preview, 0).downloadButton.performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Status could not be saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(newer.getPath().replace("WhatsApp/Media/.Statuses", "StatusSaver")).exists());
    }

    @Test
    public void deletingTheLastPageShowsTheOneBefore() throws Exception {
        // Position 2 is IMG-0, the last page. Deleting it leaves two items, and the pager steps
        // back to page 1, which shows IMG-1.
        GalleryPreviewActivity preview = open("WhatsApp/Media/WhatsApp Images/", "IMG-1.jpg", "IMG-2.jpg", 1, 2);
        assertEquals(2, preview.viewPager.getCurrentItem());
        page(preview, 2).deleteButton.performClick();
        AppRun.waitUntil(() -> preview.mediaItems.size() == 2 && page(preview, 1) != null);
        assertEquals(1, preview.viewPager.getCurrentItem());
        assertEquals(older.getPath(), page(preview, 1).imagePath);
    }
}
