/*
 * Watches theme keys with a content observer. The changed URI is mapped to a key type, and that
 * type's position among the server environment's keys picks the notice: index 1 notifies
 * ThemeChangeNotifier and index 8 notifies ThemeApplier. Any other index, an unknown key or an
 * unmapped URI does nothing.
 */
package com.htc.lib1.cc.theme;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.htc.lib1.theme.ServerEnvironment;

class ThemeKeyObserver extends ContentObserver {
	public ThemeKeyObserver(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		String type = ThemeKeyRegistry.keyTypeFromUri(uri);
		ThemeLog.log("[ThemeKeyObserver][onChange] type=" + type);
		
		if(type == null) {
			return;
		}
		
		int typeId = -1;
		for (int i = 0; i < ServerEnvironment.getKeyCount(); i ++) {
			if (type.equals(ServerEnvironment.getKey(i))) {
				typeId = i;
				break;
			}
		}
		
		switch (typeId) {
			case 1: {
				ThemeChangeNotifier.notifyChanged(true);
				break;
			}
			case 8: {
				ThemeApplier.notifyThemeChanged(true);
				break;
			}
		}
	}
	

	
	
}
