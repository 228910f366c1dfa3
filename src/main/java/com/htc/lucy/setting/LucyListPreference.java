/*
 * List preference drawn with a two-line layout, showing the title on the first line and the
 * summary on the second; only the attribute constructor applies that layout.
 */
package com.htc.lucy.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.preference.HtcListPreference;
import com.htc.lucy.R;

public class LucyListPreference extends HtcListPreference {
    public LucyListPreference(Context context) {
        super(context);
    }

    public LucyListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.common_preference_two_lines);
    }

    @Override
    protected void onBindView(View view) {
        // Title and summary are set after the parent binds, so these values are the ones shown.
        super.onBindView(view);
        HtcListItem2LineText text = (HtcListItem2LineText) view.findViewById(R.id.ListItem2lineText);
        text.setPrimaryText(getTitle());
        text.setSecondaryText(getSummary());
    }
}
