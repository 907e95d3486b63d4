/*
 * Click listener that moves the main activity's viewPager to the fixed position it was built with,
 * one per tab title.
 */
package app.album.ui;

import android.view.View;

public class PagePressListener implements View.OnClickListener {
    public final MainActivityHelper helper;
    public final int position;

    public PagePressListener(MainActivityHelper helper, int position) {
        this.helper = helper;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        helper.activity.viewPager.setCurrentItem(position);
    }
}
