/*
 * Builds the context a Material view inflates with. It reads materialThemeOverlay from the view's
 * attributes and default style, and wraps the context in a ContextThemeWrapper using that overlay.
 * It then applies the view's android:theme or app theme on top, so the view's own theme overrides
 * the overlay. The original context comes back unchanged when there is no overlay or when the
 * wrapper already uses it.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a_2
{
	private static final int[] ANDROID_THEME_OVERLAY_ATTRS = new int[] {
			android.R.attr.theme,
			R.attr.theme
	};

	private static final int[] MATERIAL_THEME_OVERLAY_ATTR = new int[] {
			R.attr.materialThemeOverlay
	};

	// android:theme wins over the app theme attribute
	private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs)
	{
		// Index 0 is android:theme and index 1 the app theme attribute, in array order; 0 means
		// unset.
		TypedArray array = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
		int androidThemeId = array.getResourceId(0, 0);
		int appThemeId = array.getResourceId(1, 0);
		array.recycle();
		if (androidThemeId != 0) {
			appThemeId = androidThemeId;
		}
		return appThemeId;
	}

	private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		// Resolves through defStyleAttr and defStyleRes too, so the overlay can come from a
		// default style and not only from XML attributes.
		TypedArray array = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
		int overlayId = array.getResourceId(0, 0);
		array.recycle();
		return overlayId;
	}

	// Wraps the context in the overlay theme unless it is already applied, then re-applies the view's own theme on top
	public static Context wrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		int overlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
		int alreadyApplied;
		if (context instanceof ContextThemeWrapper) {
			ContextThemeWrapper wrapper = (ContextThemeWrapper)context;
			alreadyApplied = 0;
			if (wrapper.getThemeResId() == overlayId) {
				alreadyApplied = 1;
			}
		} else {
			alreadyApplied = 0;
		}
		// Example: a ContextThemeWrapper whose theme id equals the overlay id is returned as is,
		// so repeated wrapping does not stack the same overlay.
		if ((overlayId == 0) || (alreadyApplied != 0)) {
			return context;
		}
		Context themedContext = new ContextThemeWrapper(context, overlayId);
		int themeId = obtainAndroidThemeOverlayId(context, attrs);
		if (themeId != 0) {
			// force=true lets the view theme's values replace those the overlay set.
			themedContext.getTheme().applyStyle(themeId, true);
		}
		return themedContext;
	}
}
