/*
 * Returns true for every long click, so each one counts as handled; the helper passed in is not
 * kept.
 */
package app.album.ui;

import android.view.View;

public class ConsumeLongClickListener implements View.OnLongClickListener {

    public ConsumeLongClickListener(MainActivityHelper helper) {
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
