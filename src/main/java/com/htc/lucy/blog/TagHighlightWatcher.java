/*
 * Text watcher on the tag field that, after each edit, removes image spans, scans the whole text
 * again with the activity's tag pattern and colours each match blue. It rebuilds the article's
 * label list and the parallel lists of start and end indices from scratch on every change, so they
 * follow the current text.
 */
package com.htc.lucy.blog;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.htc.lib1.cc.widget.HtcEditText;

import java.util.regex.Matcher;

class TagHighlightWatcher implements TextWatcher
{
    final PublishMainActivity activity;
    final HtcEditText editText;
    
    TagHighlightWatcher(PublishMainActivity activity, HtcEditText editText)
    {
        this.activity=activity;
        this.editText=editText;
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Spans are collected over the edit text's current length, which is the same text as s
        // once the change is applied.
        ImageSpan[] curSpans = s.getSpans(0, this.editText.getText().length(), ImageSpan.class);
        ImageSpan[] spans = curSpans;
        int count = spans.length;
        for (int index = 0; index < count; index++)
        {
          ImageSpan curSpan = spans[index];
          s.removeSpan(curSpan);
        }
      
        // All three lists are cleared together and filled in match order, so entry i in each list
        // describes the same tag.
        activity.mArticle.labels.clear();
        activity.mTagsIndexStart.clear();
        activity.mTagsIndexEnd.clear();
        Matcher m = activity.mPattern.matcher(s.toString());
        // Each search starts again at the previous match's end, so matches never overlap.
        for (boolean r = m.find(); r; r = m.find(m.end())) 
        {
            // The body runs once for each capture group in the pattern, so the number of entries
            // per match equals groupCount.
            for (int idx = 0; idx < m.groupCount(); ++idx)
            {
                s.setSpan(new ForegroundColorSpan(Color.rgb(0, 102, 204)), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                activity.mTagsIndexStart.add(Integer.valueOf(m.start()));
                activity.mTagsIndexEnd.add(Integer.valueOf(m.end()));
                // The label drops the match's first character; for example a match "#news"
                // spanning 3 to 8 stores "news", taken from 4 to 8.
                activity.mArticle.labels.add(s.toString().subSequence(m.start() + 1, m.end()).toString());
            }
            // Stops once the match reaches the end of the text, where there is nothing left to
            // scan.
            if (m.end() + 1 > s.toString().length())
              break ;
        }//do highlight
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
}
