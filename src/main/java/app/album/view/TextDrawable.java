/*
 * Draws a text centered in the drawable's bounds, gray at 14sp by default; a cached StaticLayout
 * drives both the drawing and the intrinsic size, and alpha or color filter changes go to the
 * paint and redraw.
 */
package app.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

// A drawable that shows a text, centered in its bounds
public class TextDrawable extends Drawable {
    public CharSequence text = "";
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
    public final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public StaticLayout layout;

    public TextDrawable(Context context) {
        paint.setColor(Color.GRAY);
        // Converts 14sp to pixels, so the size follows the user's font scale.
        paint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        updateLayout();
    }

    /**
     * Call after changing text, alignment or paint; the width is the widest line's unwrapped width
     * rounded up, so no line wraps.
     */
    public void updateLayout() {
        int width = (int) Math.ceil(Layout.getDesiredWidth(text, paint));
        layout = new StaticLayout(text, paint, width, alignment, 1f, 0f, false);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        // E.g. bounds from 0 to 100 and a layout 40 wide shift x by 50 - 20 = 30.
        canvas.translate(bounds.exactCenterX() - layout.getWidth() / 2f, bounds.exactCenterY() - layout.getHeight() / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getIntrinsicWidth() {
        return layout.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return layout.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
