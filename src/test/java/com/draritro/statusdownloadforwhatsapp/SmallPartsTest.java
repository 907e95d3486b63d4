/*
 * Tests of small pieces, each called directly. They cover the album card's font and its
 * empty-album drawable, the LogUtils string and log helpers, and the window insets listener built
 * for a ViewPager, which merges its children's insets.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.text.Layout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.album.adapter.AlbumViewHolder;
import app.album.view.TextDrawable;
import app.logutil.LogUtils;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SmallPartsTest {

    @Test
    public void cardUsesTheHeadingsFontAndShowsTheEmptyAlbumText() {
        // Storage is denied, so no tabs are built, but the activity's layout still provides
        // heading1 for the font check.
        MainActivity activity = AppRun.start(false);
        AlbumViewHolder card = new AlbumViewHolder(LayoutInflater.from(activity).inflate(R.layout.album_content_card, null));
        // The duration text should use the very Typeface object that heading1 uses.
        assertSame(activity.heading1.getTypeface(), card.durationText.getTypeface());

        // Binding a null item draws the empty-album text as a TextDrawable, centred on the two
        // lines split at its newline.
        card.bind(null, 0, null, "Statuses");
        TextDrawable empty = (TextDrawable) card.thumbnail.getDrawable();
        assertEquals("This album is empty.\nIt wont appear next time..", empty.text);
        assertEquals(Layout.Alignment.ALIGN_CENTER, empty.layout.getAlignment());
        assertEquals(2, empty.layout.getLineCount());
        assertEquals(View.GONE, card.durationLayout.getVisibility());
        assertEquals(View.VISIBLE, card.downloadButton.getVisibility());
        // Download visibility follows the album name: shown for "Statuses", hidden for "WhatsApp
        // Images".
        card.bind(null, 0, null, "WhatsApp Images");
        assertEquals(View.GONE, card.downloadButton.getVisibility());
    }

    @Test
    public void logUtilsBuildAndLogTheirStrings() {
        assertEquals("count 3", LogUtils.concatWithInt("count ", 3));
        assertEquals("a-b", LogUtils.concatThree("a", "-", "b"));
        // mapValue on these inputs is expected to give exactly 7.
        assertEquals(7f, LogUtils.mapValue(3f, 1f, 2f, 3f), 0f);
        HashMap<String, Integer> map = new HashMap<>();
        // The arguments alternate value then key, starting with the value 1 before "a", giving a=1
        // through d=4.
        LogUtils.putFourEntries(1, map, "a", 2, "b", 3, "c", 4, "d");
        assertEquals("{a=1, b=2, c=3, d=4}", map.toString());
        RecyclerView list = new RecyclerView(AppSession.appContext);
        // A fresh RecyclerView has no adapter or layout manager, so both show as null after the
        // view's toString.
        assertTrue(LogUtils.appendViewInfo(list, new StringBuilder("list")).startsWith("list " + list + ", adapter:null, layout:null"));

        LogUtils.logWarningWithValue("value ", 5, "Note");
        LogUtils.appendAndLogWarning(new StringBuilder("built "), "word", "Note");
        // Both helpers log at WARN under the given tag, in call order.
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("Note").get(0).type);
        assertEquals("value 5", ShadowLog.getLogsForTag("Note").get(0).msg);
        assertEquals("built word", ShadowLog.getLogsForTag("Note").get(1).msg);
    }

    @Test
    public void pagerInsetsAreTheSmallestOfItsChildren() {
        ViewPager pager = new ViewPager(AppSession.appContext);
        View first = new View(AppSession.appContext);
        View second = new View(AppSession.appContext);
        pager.addView(first);
        pager.addView(second);
        // Each child's listener replaces the system window insets, so the children's values, not
        // the pager's input of 10, 20, 30, 40, decide the result.
        ViewCompat.setOnApplyWindowInsetsListener(first, (v, insets) -> insets.replaceSystemWindowInsets(5, 30, 10, 40));
        ViewCompat.setOnApplyWindowInsetsListener(second, (v, insets) -> insets.replaceSystemWindowInsets(20, 10, 30, 2));
        WindowInsetsCompat insets = WindowInsetsCompat.toWindowInsetsCompat(
                new WindowInsets.Builder().setSystemWindowInsets(Insets.of(10, 20, 30, 40)).build());

        WindowInsetsCompat result = new c.w.a.b_2(pager).onApplyWindowInsets(pager, insets);
        // The result takes the smallest value per side from the two children: left min(5,20)=5,
        // top min(30,10)=10, right min(10,30)=10, bottom min(40,2)=2.
        assertEquals(Insets.of(5, 10, 10, 2), result.toWindowInsets().getSystemWindowInsets());
        WindowInsetsCompat consumed = insets.consumeSystemWindowInsets();
        // Insets that are already consumed come back as the same instance, unchanged.
        assertSame(consumed, new c.w.a.b_2(pager).onApplyWindowInsets(pager, consumed));
    }
}
