// Stand-in for HTC's library class com.htc.lib1.cc.widget.setupwizard.SetupWizardActivity: an Activity whose content is
// an HtcOverlapLayout holding a title, a progress bar, the page's own layout and a footer with back and next buttons.
package com.htc.lib1.cc.widget.setupwizard;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.htc.lib1.cc.widget.HtcFooter;
import com.htc.lib1.cc.widget.HtcFooterButton;
import com.htc.lib1.cc.widget.HtcOverlapLayout;

public class SetupWizardActivity extends SetupWizardBase {
    TextView title;
    ProgressBar progress;
    FrameLayout content;
    HtcFooter footer;
    HtcFooterButton backButton;
    HtcFooterButton nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HtcOverlapLayout root = new HtcOverlapLayout(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setTextSize(20);
        column.addView(title);
        progress = new ProgressBar(this);
        progress.setIndeterminate(true);
        column.addView(progress);
        content = new FrameLayout(this);
        column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        footer = new HtcFooter(this);
        backButton = new HtcFooterButton(this);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        nextButton = new HtcFooterButton(this);
        footer.addView(backButton);
        footer.addView(nextButton);
        column.addView(footer);
        root.addView(column);
        setContentView(root);
    }

    public void setSubContentView(int layoutRes) {
        content.removeAllViews();
        getLayoutInflater().inflate(layoutRes, content, true);
    }

    public HtcFooter getFooter() {
        return footer;
    }

    public void hideProgress(boolean hide) {
        progress.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    public void setNextBtnText(int resId) {
        nextButton.setText(resId);
    }

    public void setNextBtnEnabled(boolean enabled) {
        nextButton.setEnabled(enabled);
    }

    public void setNextBtnOnClickListener(View.OnClickListener listener) {
        nextButton.setOnClickListener(listener);
    }

    public void setBackBtnText(int resId) {
        backButton.setText(resId);
    }

    public void setBackBtnOnClickListener(View.OnClickListener listener) {
        backButton.setOnClickListener(listener);
    }
}
