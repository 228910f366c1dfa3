// Stand-in for HTC's library class com.htc.lib1.cc.widget.reminder.ui.footer.ReminderSphere (one reminder button of the panel).
package com.htc.lib1.cc.widget.reminder.ui.footer;

import android.content.Context;
import android.widget.ImageView;

public class ReminderSphere extends ImageView {
    public ReminderSphere(Context context) {
        super(context);
    }
}
