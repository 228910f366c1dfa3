// Stand-in for HTC's library class com.htc.lib1.cc.widget.setupwizard.SetupWizardBase (an Activity with the wizard's animation flag).
package com.htc.lib1.cc.widget.setupwizard;

import android.app.Activity;

public class SetupWizardBase extends Activity {
    boolean mIsAnimating;
}
