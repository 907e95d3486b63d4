/*
 * Passes window insets from a ViewPager to each of its child views and reports the combined result
 * upward. The insets are first applied to the pager itself; if that consumes them, they are
 * returned unchanged. Otherwise every child receives the same full insets. Per side, the value
 * reported upward is the smallest of the pager's own inset and what each child left.
 */
package c.w.a;

import android.graphics.Rect;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class b_2 implements OnApplyWindowInsetsListener {

    /**
     * Scratch rectangle, allocated once and reused on every dispatch; its contents only matter
     * within a single call.
     */
    public final Rect a;
    public final ViewPager b;

    public b_2(ViewPager pager) {
        this.b = pager;
        a = new Rect();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        insets = ViewCompat.onApplyWindowInsets(v, insets);
        if (insets.isConsumed()) {
            return insets;
        }

        final Rect tempRect = this.a;
        tempRect.left = insets.getSystemWindowInsetLeft();
        tempRect.top = insets.getSystemWindowInsetTop();
        tempRect.right = insets.getSystemWindowInsetRight();
        tempRect.bottom = insets.getSystemWindowInsetBottom();

        final int count = b.getChildCount();
        for (int i = 0; i < count; i++) {
            // the platform call: ViewCompat.dispatchApplyWindowInsets of androidx.core 1.3.0 hands back its argument
            final WindowInsetsCompat childInsets = WindowInsetsCompat.toWindowInsetsCompat(b.getChildAt(i).dispatchApplyWindowInsets(insets.toWindowInsets()));
            // Keeps the smallest inset per side. For example, if the pager has top 48, one child
            // consumes it to 0 and another leaves 48, the reported top is 0.
            tempRect.left = Math.min(childInsets.getSystemWindowInsetLeft(), tempRect.left);
            tempRect.top = Math.min(childInsets.getSystemWindowInsetTop(), tempRect.top);
            tempRect.right = Math.min(childInsets.getSystemWindowInsetRight(), tempRect.right);
            tempRect.bottom = Math.min(childInsets.getSystemWindowInsetBottom(), tempRect.bottom);
        }

        // Now apply the insets on our view
        return insets.replaceSystemWindowInsets(tempRect.left, tempRect.top,
                tempRect.right, tempRect.bottom);
    }
}
