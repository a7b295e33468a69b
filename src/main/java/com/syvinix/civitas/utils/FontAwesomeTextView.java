/*
 * TextView that applies the shared FontAwesome typeface in bold from every constructor, whether it
 * is created in code or inflated from XML with or without a default style.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FontAwesomeTextView extends AppCompatTextView {

	public FontAwesomeTextView(Context context) {

		super(context);
		applyTypeface();
	}

	public FontAwesomeTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		applyTypeface();
	}

	public FontAwesomeTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		applyTypeface();
	}

	public void applyTypeface() {

		// Index 0 is the only font FontAwesomeLoader holds.
		Typeface font = FontAwesomeLoader.getTypeface(getContext(), 0);
		setTypeface(font, Typeface.BOLD);
	}
}
