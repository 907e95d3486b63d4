/*
 * Adapter for the indicator library's CommonNavigator that builds the main screen's tab titles
 * from the activity's tabs list. Each title is a centered TextView showing that tab's label,
 * colored by the tab_title color state list. A click moves the activity's viewPager to the same
 * index through PagePressListener, and a long press is swallowed.
 */
package app.album.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draritro.statusdownloadforwhatsapp.R;
import com.draritro.statusdownloadforwhatsapp.ui.MainActivity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;

public class MainActivityHelper extends CommonNavigatorAdapter {
    public final MainActivity activity;

    public MainActivityHelper(MainActivity mainActivity) {
        super();
        activity = mainActivity;
    }

    @Override
    public int getCount() {
        return activity.tabs.size();
    }

    @Override
    public View getTitleView(Context context, int index) {
        TextView titleView = new TextView(context);
        titleView.setText(activity.tabs.get(index).label);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(ContextCompat.getColorStateList(context, R.color.tab_title));
        titleView.setOnClickListener(new PagePressListener(this, index));
        titleView.setOnLongClickListener(new ConsumeLongClickListener(this));
        return titleView;
    }
}
