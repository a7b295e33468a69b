/*
 * Loads the FontAwesome typeface from assets once per process and hands out the cached instance;
 * the font index must be below NUM_FONTS, so only 0 is valid now.
 */
package com.syvinix.civitas.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontAwesomeLoader {

	private static final int NUM_FONTS = 1;

	private static Typeface[] typefaces = new Typeface[NUM_FONTS];
	private static boolean loaded = false;

	private static String[] fontFiles = {"fonts/fontawesome-webfont.ttf"
	};

	private static void loadTypefaces(Context context) {

		for (int i = 0; i < NUM_FONTS; i++) {

			typefaces[i] = Typeface.createFromAsset(context.getAssets(),
					fontFiles[i]);
		}

		loaded = true;
	}

	public static Typeface getTypeface(Context context, int font) {

		if (!loaded) {

			loadTypefaces(context);
		}

		return typefaces[font];
	}
}
