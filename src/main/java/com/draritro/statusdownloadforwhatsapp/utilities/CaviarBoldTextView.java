/*
 * Text view that, on construction, sets its typeface to the bold font FontLoader loads from
 * fonts/caviar_dreams_bold.ttf.
 */
package com.draritro.statusdownloadforwhatsapp.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.album.view.FontLoader;

//for setting custom font to textviews
public class CaviarBoldTextView extends AppCompatTextView
{
    /**
     * Only this XML inflation constructor is declared.
     */
    public CaviarBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = FontLoader.loadTypeface("fonts/caviar_dreams_bold.ttf", context);
        setTypeface(font);
    }
}
