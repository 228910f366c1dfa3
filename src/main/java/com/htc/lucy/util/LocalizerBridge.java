/*
 * Gives the layout engine's JavaScript, through @JavascriptInterface methods, access to string
 * lookup, date formatting, the theme color, layout direction and a feature flag. Each value is
 * read from the context of the renderer passed to the constructor.
 */
package com.htc.lucy.util;

import android.webkit.JavascriptInterface;

import com.htc.doc.layoutEngine.api.Localizator;
import com.htc.lucy.LucyApplication;

class LocalizerBridge implements Localizator {
	final NotePreviewRenderer renderer;

	LocalizerBridge(NotePreviewRenderer notePreviewRenderer) {
		renderer = notePreviewRenderer;
	}

	@Override
	@JavascriptInterface
	public String lookup(String key) {
		int resId = LucyApplication.getResIdByKey(key);
		assert (resId != -1);
		String str = null;
		try {
			// A failed lookup is logged and returns null rather than throwing into the script.
			str = renderer.context.getResources().getString(resId);
		} catch (Exception e) {
			Logger2.logError("Lucy", "Localizator lookup string id fail. " + key);
			e.printStackTrace();
		}
		return str;
	}

	@Override
	@JavascriptInterface
	public String localizeDate(long date) {
		return NoteUtils.formatDateTime(renderer.context, date);
	}

	@Override
	@JavascriptInterface
	public String getThemeColor() {
		int color = NoteUtils.getThemeSizeSmall(renderer.context);
		// Keeps only the low 24 bits as lowercase "#rrggbb" and drops alpha: 0xFF3366CC becomes
		// "#3366cc".
		return String.format("#%02x%02x%02x", new Object[]{Integer.valueOf((color >> 16) & 255), Integer.valueOf((color >> 8) & 255), Integer.valueOf((color >> 0) & 255)});
	}

	@Override
	@JavascriptInterface
	public boolean isRTL() {
		// Without a context the method reports left-to-right.
		if (renderer.context != null) {
			return renderer.context.getResources().getConfiguration().getLayoutDirection() == 1;
		}
		return false;
	}

	@JavascriptInterface
	public boolean isSupportZoePlay() {
		return AppConfig.supportsZoePlay.booleanValue();
	}
}
