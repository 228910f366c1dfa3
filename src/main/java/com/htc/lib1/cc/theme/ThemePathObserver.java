/*
 * Content observer that logs each theme path change and calls
 * ThemeKeyRegistry.notifyPathChanged(true), whatever the URI or selfChange value.
 */
package com.htc.lib1.cc.theme;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

class ThemePathObserver extends ContentObserver {
	public ThemePathObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		ThemeLog.log("[ThemePathObserver.onChange] selfChange=" + selfChange + ", uri=" + uri);
		ThemeKeyRegistry.notifyPathChanged(true);
	}
}
