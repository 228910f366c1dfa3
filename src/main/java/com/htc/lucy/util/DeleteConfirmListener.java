/*
 * Dialog listener that opens the app's settings screen through NoteUtils for the stored context,
 * whichever button was pressed.
 */
package com.htc.lucy.util;

import android.content.Context;
import android.content.DialogInterface;

final class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final Context context;
	DeleteConfirmListener(Context context){ this.context = context; }
	@Override
	public void onClick(DialogInterface dialog, int which) {
		NoteUtils.openAppSettings(context);
	}
}
