/*
 * Checkbox preference shown as a two-line list item with a checkbox, whose checked flag is kept in
 * a field. The attribute constructor reads the flag from default shared preferences under the key.
 * The view is bound before any click takes effect, since binding stores the checkbox reference.
 * Each click then flips the flag, saves it, and redraws the box.
 */
package com.htc.lucy.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.htc.lib1.cc.widget.HtcCheckBox;
import com.htc.lib1.cc.widget.HtcListItem2LineText;
import com.htc.lib1.cc.widget.preference.HtcCheckBoxPreference;
import com.htc.lucy.R;

public class LucyCheckBoxPreference extends HtcCheckBoxPreference {
    HtcCheckBox checkBox;
    boolean checked;

    /**
     * Unlike the attribute constructor, this one sets no custom layout and reads no stored value,
     * so the flag starts false.
     */
    public LucyCheckBoxPreference(Context context) {
        super(context);
        this.checkBox = null;
        this.checked = false;
    }

    public LucyCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checkBox = null;
        this.checked = false;
        setLayoutResource(R.layout.common_preference_checkbox);
        // An unset preference counts as enabled
        this.checked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(getKey(), true);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        HtcListItem2LineText text = (HtcListItem2LineText) view.findViewById(R.id.ListItem2lineText);
        this.checkBox = (HtcCheckBox) view.findViewById(R.id.CheckBox);
        text.setPrimaryText(getTitle());
        text.setSecondaryText(getSummary());
        // The stored flag, not the widget's own state, decides what is drawn on each rebind.
        this.checkBox.setChecked(this.checked);
    }

    @Override
    protected void onClick() {
        super.onClick();
        SharedPreferences.Editor editor = getEditor();
        String key = getKey();
        // A click does nothing before the first bind, with no editor, or with an empty key.
        if (editor != null && !TextUtils.isEmpty(key) && this.checkBox != null) {
            // The new value is the inverse of what the checkbox currently shows. A shown true is
            // saved as false.
            this.checked = !this.checkBox.isChecked();
            getEditor().putBoolean(getKey(), this.checked).apply();
            this.checkBox.setChecked(this.checked);
        }
    }
}
