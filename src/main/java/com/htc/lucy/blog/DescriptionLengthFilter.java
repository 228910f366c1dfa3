package com.htc.lucy.blog;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import com.htc.lucy.R;

/**
 * Caps the description length; cutting input shows a toast, at most once every two seconds.
 */
class DescriptionLengthFilter extends InputFilter.LengthFilter
{
    DescriptionLengthFilter(PublishMainActivity activity, int max)
    {
        super(max);
        this.activity = activity;
    }
    final PublishMainActivity activity;

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        long now = System.currentTimeMillis();
        if (result != null && now - activity._toastShownTime > 2000)
        {
            activity._toastShownTime = now;
            Toast.makeText(activity, R.string.title_input_maximum_warning, Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
