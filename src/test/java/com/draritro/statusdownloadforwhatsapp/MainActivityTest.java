/*
 * Tests of MainActivity itself: the five tab titles over their pager, the tab strip's sync with
 * the pager, the drawer, the rating sheet shown on the third start, and the refused storage
 * permission. Each test starts the activity through AppRun.start and inspects its public views and
 * state.
 */
package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFiveTabsOverTheirPages() {
        MainActivity activity = AppRun.start(true);
        StringBuilder titles = new StringBuilder();
        // Each title appends a trailing space, which is why the expected string ends with one.
        for (int i = 0; i < activity.magicIndicator.navigator.titleContainer.getChildCount(); i++) {
            titles.append(((TextView) activity.magicIndicator.navigator.titleContainer.getChildAt(i)).getText()).append(" ");
        }
        assertEquals("Statuses Images Videos Gifs Downloaded ", titles.toString());
        // There is one pager page per title.
        assertEquals(5, activity.viewPager.getAdapter().getCount());
    }

    @Test
    public void tabStripFollowsTapsAndSwipesAndIgnoresLongPresses() {
        MainActivity activity = AppRun.start(true);
        View images = activity.magicIndicator.navigator.titleContainer.getChildAt(1);
        View gifs = activity.magicIndicator.navigator.titleContainer.getChildAt(3);
        // A tap on a title moves the pager, and moving the pager selects the matching title.
        images.performClick();
        assertEquals(1, activity.viewPager.getCurrentItem());
        activity.viewPager.setCurrentItem(3);
        assertTrue(gifs.isSelected());
        assertFalse(images.isSelected());
        // A long press returns true, so it is consumed, yet the page stays at 3.
        assertTrue(images.performLongClick());
        assertEquals(3, activity.viewPager.getCurrentItem());
    }

    @Test
    public void drawerOpensFromItsIconAndClosesOnAnItem() {
        MainActivity activity = AppRun.start(true);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        activity.leftDrawerIcon.performClick();
        // the drawer slides on each frame that draws it
        AppRun.waitUntil(() -> {
            // Each poll calls computeScroll to step the drawer's slide, since nothing draws frames
            // here.
            activity.drawerLayout.computeScroll();
            return activity.drawerLayout.isDrawerOpen(Gravity.START);
        });
        // A null item is passed: the drawer closes and true is returned whatever was chosen.
        assertTrue(activity.onNavigationItemSelected(null));
        AppRun.waitUntil(() -> {
            activity.drawerLayout.computeScroll();
            return !activity.drawerLayout.isDrawerVisible(Gravity.START);
        });
    }

    @Test
    public void ratingSheetShowsOnTheThirdOpenOnlyAndOpensTheStore() {
        // AppSession.preferences survive across starts within a test. The first and second starts
        // keep the sheet hidden, the third expands it, and the fourth hides it again.
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, AppRun.start(true).bottomSheetBehavior.getState());
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, AppRun.start(true).bottomSheetBehavior.getState());
        MainActivity third = AppRun.start(true);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, third.bottomSheetBehavior.getState());
        assertEquals(5f, ((RatingBar) third.findViewById(R.id.ratingBar)).getRating(), 0f);
        // After the third start, "rateDisplayCounter" holds 2.
        assertEquals(2, AppSession.preferences.getInt("rateDisplayCounter", 0));
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, AppRun.start(true).bottomSheetBehavior.getState());

        third.bottomSheetView.performClick();
        AppRun.waitUntil(() -> third.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_HIDDEN);
        // No app answers the market: URI yet, so the tap falls back to the https store page.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.draritro.statusdownloadforwhatsapp"),
                shadowOf(third).getNextStartedActivity().getData());
        Uri market = Uri.parse("market://details?id=com.draritro.statusdownloadforwhatsapp");
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // Registering a resolver for the market: intent makes it resolve, so the next tap opens
        // the market URI instead.
        shadowOf(third.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), store);
        third.bottomSheetView.performClick();
        assertEquals(market, shadowOf(third).getNextStartedActivity().getData());
    }

    @Test
    public void refusedStoragePermissionBuildsNoTabs() {
        // Denying storage shows the toast, and no pager adapter, and so no tabs, is created.
        MainActivity activity = AppRun.start(false);
        assertEquals("Storage Permission Denied", ShadowToast.getTextOfLatestToast());
        assertNull(activity.pagerAdapter);
    }
}
