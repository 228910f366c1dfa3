/*
 * Screen that turns the permission names passed in the launch intent under KEY_PERMISSION_ARRAY
 * into a bulleted list of group labels, with one button handled by FinishClickListener. onCreate
 * records the font scale and passes configListener to ThemeColorResolver under ids 1 and 0, and
 * onDestroy passes the same pair back. That listener may set needsRestart. In onResume, a true
 * result from ConfigChangeHelper.a or a set needsRestart posts RestartRunnable, which relaunches
 * the screen. Orientation and multi-window changes instead go through applyConfiguration, which
 * refreshes the status bar and action bar background in place.
 */
package com.htc.lucy.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.lib1.cc.theme.ThemeChangeObserver;
import com.htc.lib1.cc.widget.HtcRimButton;
import com.htc.lib1.cc.widget.j;
import com.htc.lib1.cc.widget.ActionBarExt;
import com.htc.lucy.R;
import com.htc.lucy.util.Logger2;
import com.htc.lucy.util.NoteUtils;

public class PermissionActivity extends Activity
{
    /**
     * Baseline handed to ConfigChangeHelper.a in onResume; it is refreshed in
     * onConfigurationChanged so changes already applied there are compared against the new value.
     */
    private float fontScale = 0;
    /**
     * Package-private so ConfigChangeListener can set it and RestartRunnable can clear it. When it
     * is true at onResume, the screen restarts even if the font scale is unchanged.
     */
    boolean needsRestart = false;
    /**
     * Created in initActionBar; ThemeFileCallback and applyConfiguration both read it and check it
     * for null first.
     */
    ActionBarExt actionBarHelper;
    private com.htc.lib1.cc.widget.d actionBarView;
    private j primaryTitleView;
    private int sidePadding = 0;

    /**
     * Kept in a field so onCreate and onDestroy pass the same instance.
     */
    ThemeChangeObserver configListener = new ConfigChangeListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this step has to come first.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        com.htc.config.util.ConfigChangeHelper.b(this);
        fontScale = getResources().getConfiguration().fontScale;
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0);
        NoteUtils.setupStatusBar(getWindow());
        setContentView(R.layout.specific_permission);
        // The same padding goes on both sides of outside_layout.
        sidePadding = NoteUtils.getScaledDisplayEdge(this);
        ((LinearLayout) findViewById(R.id.outside_layout)).setPadding(
                sidePadding, 0, sidePadding, 0);
        TextView permissionText = (TextView) findViewById(R.id.permission_text);
        HtcRimButton okButton = (HtcRimButton) findViewById(R.id.button);

        Intent intent = getIntent();
        if (intent != null)
        {
            String[] permissionList = intent.getStringArrayExtra("KEY_PERMISSION_ARRAY");
            // A null or empty array only logs an error; permission_text keeps whatever the layout
            // gave it.
            if ((permissionList != null) && (permissionList.length > 0))
            {
                StringBuffer permissionLabels = new StringBuffer();
                for (int i = 0; i < permissionList.length; i++)
                {
                    String permissionLabel = NoteUtils.getPermissionGroupLabel(this, permissionList[i]);
                    // Permissions with no label are skipped entirely, so they add neither a bullet
                    // nor a line break.
                    if (!TextUtils.isEmpty(permissionLabel))
                    {
                        // Only the last array entry omits the newline. For example, labels Camera
                        // and Storage give "- Camera\n- Storage". If the last entry has no label,
                        // the text keeps the newline from the previous entry.
                        if (i == (permissionList.length - 1))
                        {
                            permissionLabels.append("- ").append(permissionLabel);
                        }
                        else
                        {
                            permissionLabels.append("- ").append(permissionLabel).append("\n");
                        }
                    }
                }
                // The text is replaced only when at least one label was found.
                if (permissionLabels.length() > 0 && !TextUtils.isEmpty(permissionLabels.toString()))
                {
                    permissionText.setText(String.format(getResources().getString(R.string.permission_emptyview_content), permissionLabels.toString()));
                }
            }
            else
            {
                Logger2.logError("Lucy", "[PermissionActivity] permissionArray is null or array length is 0");
            }

        }
        String buttonText = getResources().getString(R.string.permission_button);
        // The button text is uppercased only when NoteUtils.isSenseEnabled returns true; a missing
        // or empty string is used as is.
        okButton.setText((!TextUtils.isEmpty(buttonText) && NoteUtils.isSenseEnabled(this)) ? buttonText.toUpperCase() : buttonText);
        okButton.setOnClickListener(new FinishClickListener(this));
        // Ids 1 and 0 match the pair passed back in onDestroy.
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 1, configListener);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, configListener);
        initActionBar();
        // Passed after initActionBar, so actionBarHelper is already set whenever ThemeFileCallback
        // runs.
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this, 0, new ThemeFileCallback(this));
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The check runs on every resume, including the first one after onCreate.
        if ((com.htc.config.util.ConfigChangeHelper.a(this, fontScale)) || needsRestart)
        {
            // Posting defers the finish and relaunch to a later pass of the main loop, instead of
            // running it inside onResume.
            new Handler().post(new RestartRunnable(PermissionActivity.this));
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // After the default back handling, this also finishes the activities below this one that
        // share its affinity.
        finishAffinity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        com.htc.config.util.ConfigChangeHelper.b(this);
        fontScale = getResources().getConfiguration().fontScale;
        applyConfiguration(newConfig);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
    {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Multi-window changes have no Configuration argument, so the current resources
        // configuration is used.
        applyConfiguration(getResources().getConfiguration());
    }

    private void applyConfiguration(Configuration newConfig)
    {
        com.htc.lib1.cc.theme.ThemeColorResolver.a(this);
        NoteUtils.updateStatusBarBackground(getWindow(), newConfig.orientation);
        Drawable bgDrawable = NoteUtils.getActivityBackground(this, newConfig.orientation);
        // Without a helper or a drawable, only the theme call and the status bar update take
        // effect.
        if (actionBarHelper != null && bgDrawable != null)
        {
            actionBarHelper.a(bgDrawable);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        com.htc.lib1.cc.theme.ThemeColorResolver.a(1, configListener);
        com.htc.lib1.cc.theme.ThemeColorResolver.a(0, configListener);
    }

    private void initActionBar()
    {
        actionBarHelper = new ActionBarExt(getWindow(), getActionBar());
        primaryTitleView = new j(this);
        if (actionBarHelper != null)
        {
            actionBarView = actionBarHelper.b();
            actionBarHelper.a(NoteUtils
                    .getActivityBackground(this, getResources().getConfiguration().orientation));
        }
        // The title is set only when the helper returned a view to attach it to.
        if (actionBarView != null && primaryTitleView != null)
        {
            primaryTitleView.setPrimaryText(getResources().getString(R.string.app_name));
            actionBarView.c(primaryTitleView);
        }
    }
}
