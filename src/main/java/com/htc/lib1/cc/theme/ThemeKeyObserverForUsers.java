/*
 * Passes theme key changes to the per-type listeners held in ThemeKeyRegistry. onChange maps the
 * URI to a key type and finds its index among the server environment's keys. notifyObservers then
 * reads that type's ThemeInfo for the registry's context and user. Type 0 always reaches its
 * listeners; every other type does so only when the info exists and is not waiting.
 */
package com.htc.lib1.cc.theme;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.htc.lib1.theme.ServerEnvironment;
import com.htc.lib1.theme.ThemeInfo;

import java.util.ArrayList;

class ThemeKeyObserverForUsers extends ContentObserver {
	public ThemeKeyObserverForUsers(Handler handler) {
		super(handler);
	}

	@Override
	public void onChange(boolean selfChange, Uri uri) {
		String type = ThemeKeyRegistry.keyTypeFromUri(uri);
		
		if (type != null) {
			ThemeLog.log("[ThemeKeyObserverForUsers][onChange] type=" + type);
            for (int i = 0; i < ServerEnvironment.getKeyCount(); i ++)
            {
                String key = ServerEnvironment.getKey(i);
                // Null keys are skipped, only the first matching index is notified, and a type
                // with no match notifies nobody.
                if(key != null && key.equals(type)){
                    notifyObservers(i);
                    break;
                }
            }
		}
	}
	
	private void notifyObservers(int typeId) {
		ThemeInfo themeInfo = ServerEnvironment.getThemeInfo(ThemeKeyRegistry.context, typeId,
				ThemeKeyRegistry.userId);
		
		ThemeLog.log("[ThemeKeyObserverForUsers][notifyObservers] type=" + typeId + " wait="
				+ (themeInfo != null ? themeInfo.waiting : "na"));
		
		switch (typeId) {
			case 0: {
				notifyListeners(typeId);
				break;
			}
			case 1: {
				if (themeInfo != null && !themeInfo.waiting) {
					notifyListeners(typeId);
				}
				break;
			}
			case 8: {
				if (themeInfo != null && !themeInfo.waiting) {
					// changes of type 8 are reported to the listeners of type 1
		            notifyListeners(1);  
				}
				break;
			}
			default: {
				if (themeInfo != null && !themeInfo.waiting) {
					notifyListeners(typeId);
				}
			}
		}
	}

	private void notifyListeners(int typeId) {
        // The registry must hold a list for each index that reaches here; listeners are called in
        // list order, each with the id that chose the list.
        ArrayList<ThemeKeyListener> typeListeners = ThemeKeyRegistry.listeners.get(typeId);
        for (int i = 0; i < typeListeners.size(); i ++)
        {
            ThemeKeyListener themekeylistener = typeListeners.get(i);
            themekeylistener.onThemeChanged(typeId);
        }
	}
}
