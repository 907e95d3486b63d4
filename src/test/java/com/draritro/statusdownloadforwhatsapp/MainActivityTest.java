package com.draritro.statusdownloadforwhatsapp;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsFiveTabsOverTheirPages() {
        MainActivity activity = AppRun.start(true);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < activity.magicIndicator.navigator.titleContainer.getChildCount(); i++) {
            titles.append(((TextView) activity.magicIndicator.navigator.titleContainer.getChildAt(i)).getText()).append(" ");
        }
        assertEquals("Statuses Images Videos Gifs Downloaded ", titles.toString());
        assertEquals(5, activity.viewPager.getAdapter().getCount());
    }
}
