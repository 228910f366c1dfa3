/*
 * Handler that clears the wizard's animating flag when it gets message 400.
 */
package com.htc.lib1.cc.widget.setupwizard;

import android.os.Handler;
import android.os.Message;

class SetupWizardHandler extends Handler
{

    SetupWizardHandler(SetupWizardBase setupwizard)
    {
        // The no-argument Handler constructor binds to the Looper of the constructing thread.
        super();
        wizard = setupwizard;
    }

    public void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 400: 
            wizard.mIsAnimating = false;
            return;

        // Every other message is ignored.
        default:
            return;
        }
    }

    final SetupWizardBase wizard;
}
