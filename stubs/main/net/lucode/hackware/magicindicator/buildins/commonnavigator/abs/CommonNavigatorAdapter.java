// Stand-in for MagicIndicator's CommonNavigatorAdapter: supplies the navigator's title views.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;
import android.view.View;

/**
 * Unlike the library, no getIndicator or notifyDataSetChanged.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract View getTitleView(Context context, int index);
}
