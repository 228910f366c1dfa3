/*
 * Timer tick that sends an empty message to the controller's uiHandler on each run, as long as
 * running is set and the handler exists. setRunning switches the ticks on and off without
 * cancelling the timer task.
 */
package com.htc.lucy.editor;

import java.util.TimerTask;

public class TimerMessageTask extends TimerTask
{
    private boolean running = false;
    private long elapsedMillis = 0L;
    /**
     * Never changed after this, so every tick sends message code 0.
     */
    private int messageWhat = 0;
    final ScrollBarView controller;

    public TimerMessageTask(ScrollBarView controller)
    {
    	this.controller = controller;
    }

    @Override
    public void run()
    {
        if (this.running)
            if (controller.uiHandler != null)
            {
                this.elapsedMillis = System.currentTimeMillis();
                this.elapsedMillis = (System.currentTimeMillis() - this.elapsedMillis);
                controller.uiHandler.sendEmptyMessage(this.messageWhat);
            }
    }

    public void setRunning(boolean running)
    {
        this.running = running;
    }

    public boolean isRunning()
    {
        return this.running;
    }
}
