package com.draritro.statusdownloadforwhatsapp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.album.adapter.MediaItem;
import app.album.ui.AlbumFragment;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

// The app's start under Robolectric (not a test): mvn -q test -Dtest=AppStart -Dsdcard=DIR
// DIR is the phone's external storage. Prints each tab's files, saves target/app-start.png.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dsdcard the run uses Robolectric's own storage folder, which starts empty.
        if (System.getProperty("sdcard") != null) {
            ShadowEnvironment.setExternalStorageDirectory(Paths.get(System.getProperty("sdcard")).toAbsolutePath());
        }
        // Native graphics sets up its JNI class table on first use: do it here on the main thread,
        // as on a Glide decode thread it can fail to find java/nio/FloatBuffer and abort the run
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        MainActivity activity = AppRun.start(true);
        // One line per tab: its label, then its file names, or the resource names of the empty
        // views it shows.
        for (int i = 0; i < activity.tabs.size(); i++) {
            AlbumFragment tab = AppRun.showTab(activity, i);
            StringBuilder shown = new StringBuilder(activity.tabs.get(i).label + ":");
            for (MediaItem item : tab.items) {
                shown.append(" ").append(new File(item.filePath).getName());
            }
            for (View empty : new View[]{tab.toDoEmptyView, tab.emptyView, tab.emptyRefreshView}) {
                if (tab.items.isEmpty() && empty.getVisibility() == View.VISIBLE) {
                    shown.append(" (").append(activity.getResources().getResourceEntryName(empty.getId())).append(")");
                }
            }
            System.out.println(shown);
        }
        // Back on the first tab so the saved picture shows it.
        AppRun.showTab(activity, 0);
        View screen = activity.getWindow().getDecorView();
        // Drawn at the window's laid-out size. The PNG quality value is ignored because PNG is
        // lossless. The output path is relative to the working directory.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/app-start.png");
    }
}
