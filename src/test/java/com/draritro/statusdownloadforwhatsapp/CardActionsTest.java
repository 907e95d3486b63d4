/*
 * Tests of the card buttons: share, download and delete. The status helper writes an image bucket
 * file next to one status picture, so the Statuses tab lists that picture. Each test starts the
 * app, presses a button on a card and checks the intent, toast, broadcast or file it leads to.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.album.ui.AlbumFragment;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardActionsTest {

    static File status() throws Exception {
        AppRun.file("WhatsApp/Media/WhatsApp Images/IMG-1.jpg", "image");
        // The content is the status's bytes, and the download test compares the saved copy against
        // them.
        return AppRun.file("WhatsApp/Media/.Statuses/s1.jpg", "status picture");
    }

    @Test
    public void shareStartsAChooserWithTheFileProviderUri() throws Exception {
        status();
        AppRun.file("WhatsApp/Media/WhatsApp Video/VID-1.mp4", "video");
        MainActivity activity = AppRun.start(true);
        AlbumFragment tab = AppRun.showTab(activity, 0);
        AppRun.card(tab, 0).shareButton.performClick();

        // Share goes through a chooser, so the share intent itself sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider content URI under the app's ".provider" authority, and its
        // path ends with the file's storage path.
        assertEquals("com.draritro.statusdownloadforwhatsapp.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/WhatsApp/Media/.Statuses/s1.jpg"));
        // Without the read grant flag, the receiving app could not open the content URI.
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("image/*", share.getType());
        AppRun.card(AppRun.showTab(activity, 2), 0).shareButton.performClick();
        assertEquals("video/*", shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void downloadCopiesTheStatusIntoStatusSaver() throws Exception {
        File status = status();
        MainActivity activity = AppRun.start(true);
        AlbumFragment tab = AppRun.showTab(activity, 0);
        assertEquals(View.VISIBLE, AppRun.card(tab, 0).downloadButton.getVisibility());
        AppRun.card(tab, 0).downloadButton.performClick();
        // The copy finishes asynchronously, so the test waits for the success toast.
        AppRun.waitUntil(() -> "Status saved successfully.".equals(ShadowToast.getTextOfLatestToast()));

        // Four parents up from .Statuses/s1.jpg is the storage root: .Statuses, then Media, then
        // WhatsApp, then the root. StatusSaver sits there.
        File saved = new File(status.getParentFile().getParentFile().getParentFile().getParentFile(), "StatusSaver/s1.jpg");
        // The copy must match the status byte for byte.
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(saved.toPath()));
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        // The latest broadcast carries the saved file's Uri as its data.
        assertEquals(Uri.fromFile(saved), broadcasts.get(broadcasts.size() - 1).getData());
        assertEquals("s1.jpg", AppRun.names(AppRun.showTab(activity, 4).items));
        // Download is offered only on status cards, so it is hidden on the Images tab.
        assertEquals(View.GONE, AppRun.card(AppRun.showTab(activity, 1), 0).downloadButton.getVisibility());
    }

    @Test
    public void downloadOfAStatusGoneMeanwhileSaysItWasNotSaved() throws Exception {
        File status = status();
        AlbumFragment tab = AppRun.showTab(AppRun.start(true), 0);
        // The file goes away after the grid has loaded, so the card still shows it when download
        // is pressed.
        status.delete();
        AppRun.card(tab, 0).downloadButton.performClick();
        AppRun.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Status could not be saved.", ShadowToast.getTextOfLatestToast());
        // Replacing the status folder with StatusSaver gives the path a copy would have, and no
        // partial file may be left there.
        assertFalse(new File(status.getPath().replace("WhatsApp/Media/.Statuses", "StatusSaver")).exists());
    }

    @Test
    public void deleteRemovesTheStatusFileOrTheMediaStoreRow() throws Exception {
        File status = status();
        File image = AppRun.file("WhatsApp/Media/WhatsApp Images/IMG-2.jpg", "image");
        MainActivity activity = AppRun.start(true);
        AlbumFragment statuses = AppRun.showTab(activity, 0);
        AppRun.card(statuses, 0).deleteButton.performClick();
        // The delete completes asynchronously, so this waits until the list is empty.
        AppRun.waitUntil(() -> statuses.items.isEmpty());
        assertFalse(status.exists());
        assertEquals(0, statuses.adapter.getItemCount());

        AlbumFragment images = AppRun.showTab(activity, 1);
        // Both images get their times from when they were written, so their order is not fixed,
        // and the card is found by path.
        int at = images.items.get(0).filePath.equals(image.getPath()) ? 0 : 1;
        AppRun.card(images, at).deleteButton.performClick();
        AppRun.waitUntil(() -> images.items.size() == 1);
        assertFalse(image.exists());
        assertEquals("IMG-1.jpg", AppRun.names(images.items));
        // The grid must also drop the removed card's view, not only the item.
        assertEquals(1, images.recyclerView.getChildCount());
    }
}
