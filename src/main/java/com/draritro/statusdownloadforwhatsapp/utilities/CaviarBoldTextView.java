package com.draritro.statusdownloadforwhatsapp.utilities;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import c.b.h.y;

import app.album.view.FontLoader;

//for setting custom font to textviews
public class CaviarBoldTextView extends y
{
    public CaviarBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface font = FontLoader.loadTypeface("fonts/caviar_dreams_bold.ttf", context);
        setTypeface(font);
    }
}
