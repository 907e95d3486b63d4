package c.w.a;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import c.g.j.k;
import c.g.j.n;
import c.g.j.w;

public class b_2 implements k {

    public final Rect a;
    public final ViewPager b;

    public b_2(ViewPager pager) {
        this.b = pager;
        a = new Rect();
    }

    @Override
    public w a(View v, w insets) {
        insets = n.u(v, insets);
        if (insets.h()) {
            return insets;
        }

        final Rect tempRect = this.a;
        tempRect.left = insets.c();
        tempRect.top = insets.e();
        tempRect.right = insets.d();
        tempRect.bottom = insets.b();

        final int count = b.getChildCount();
        for (int i = 0; i < count; i++) {
            final w childInsets = n.d(b.getChildAt(i), insets);
            tempRect.left = Math.min(childInsets.c(), tempRect.left);
            tempRect.top = Math.min(childInsets.e(), tempRect.top);
            tempRect.right = Math.min(childInsets.d(), tempRect.right);
            tempRect.bottom = Math.min(childInsets.b(), tempRect.bottom);
        }

        // Now apply the insets on our view
        return insets.i(tempRect.left, tempRect.top,
                tempRect.right, tempRect.bottom);
    }
}
