package com.wimm.framework.app;

import android.graphics.Typeface;

/**
 * Stand-in for the WIMM One framework's font manager; no registry serves that framework. The
 * watch's own fonts are 1 (cursive) and 2 (digital); here each is a typeface the host has.
 */
public class FontManager {
	public static Typeface createTypeface(int font) {
		if (font == 1) {
			return Typeface.create("cursive", Typeface.NORMAL);
		}
		if (font == 2) {
			return Typeface.MONOSPACE;
		}
		return Typeface.DEFAULT;
	}
}
