package app.album.view;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

// Fades a page out as it slides away from the middle
public class AlbumPageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
    }
}
