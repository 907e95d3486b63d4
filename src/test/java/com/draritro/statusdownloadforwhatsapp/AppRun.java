/*
 * Helpers the tests share. file writes a file under the emulated external storage. start registers
 * the test media provider, builds MainActivity and answers its storage request. showTab and card
 * reach into a started activity's tabs, so start must come first. waitUntil polls a condition and
 * fails the test after 1000 rounds.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.album.adapter.AlbumViewHolder;
import app.album.adapter.MediaItem;
import app.album.ui.AlbumFragment;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;

// Shared by the tests and the start: files on the phone's storage, the app's start, waiting on its tasks
public class AppRun {

    public static File file(String path, String content) throws IOException {
        // Parent folders are created as needed and an existing file is overwritten. The File is
        // returned so callers can set its time or register metadata for its path.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file;
    }

    // Starts the app as the launcher does and answers its storage request as a user tapping Allow (or Deny)
    public static MainActivity start(boolean allow) {
        // MediaStore content URIs use the "media" authority, so this points the app's media
        // queries at the test provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // FileProvider keeps the storage folder of the first test that used it
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is null when the activity asked for no permission, and then nothing is answered.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (allow) {
                // Granting comes before the callback, so permission checks made inside
                // onRequestPermissionsResult already see it.
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        // On deny this returns after one poll. On allow it waits until magicIndicator is set,
        // which showTab and the tests read.
        waitUntil(() -> !allow || activity.magicIndicator != null);
        return activity;
    }

    // Taps the tab's title and waits until its grid has loaded
    public static AlbumFragment showTab(MainActivity activity, int index) {
        activity.magicIndicator.navigator.titleContainer.getChildAt(index).performClick();
        AlbumFragment tab = (AlbumFragment) activity.pagerAdapter.fragments.get(index);
        // A tab counts as loaded once its adapter is set and both loaders are finished or were
        // never created.
        waitUntil(() -> tab.adapter != null && done(tab.albumLoader) && done(tab.statusLoader));
        return tab;
    }

    public static AlbumViewHolder card(AlbumFragment tab, int position) {
        // This returns null while the position has no bound view holder; callers wait for non-null
        // where that matters.
        return (AlbumViewHolder) tab.recyclerView.findViewHolderForAdapterPosition(position);
    }

    // The names of the files, in their order
    public static String names(List<MediaItem> items) {
        StringBuilder names = new StringBuilder();
        for (MediaItem item : items) {
            // A space is added only between names, so an empty list gives an empty string.
            names.append(names.length() > 0 ? " " : "").append(new File(item.filePath).getName());
        }
        return names.toString();
    }

    public static boolean done(AsyncTask<?, ?, ?> task) {
        // A null task counts as done, so a loader that was never started does not block a wait.
        return task == null || task.getStatus() == AsyncTask.Status.FINISHED;
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Each round advances the main looper by 10 ms, which runs posted work and AsyncTask
        // results, then checks the condition. The real 10 ms sleep gives background threads time,
        // so a timeout takes at least about 10 s.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }
}
