/*
 * Preference row that binds its title and summary into an HtcListItem2LineText, collapsing to a
 * single line when there is no summary.
 */
package com.htc.lucy.setting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lucy.R;

public class Lucy2LineTextPreference extends com.htc.lib1.cc.widget.preference.LayoutPreference{
    public Lucy2LineTextPreference(Context context) {
        super(context);
    }
    
    public Lucy2LineTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout set here must contain R.id.ListItem2lineText, which onBindView casts and uses
        // without a null check.
        setLayoutResource(R.layout.common_preference_two_lines);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        HtcListItem2LineText item = (HtcListItem2LineText)view.findViewById(R.id.ListItem2lineText);
        item.setPrimaryText(getTitle());
        
        CharSequence summary = getSummary();
        // TextUtils.isEmpty treats null and "" alike, so either one hides the second line instead
        // of showing a blank one.
        if(TextUtils.isEmpty(summary)) {
            item.setSecondaryTextVisibility(View.GONE);
        }
        else {
            item.setSecondaryTextVisibility(View.VISIBLE);
            item.setSecondaryText(summary);
        }
    }
}
