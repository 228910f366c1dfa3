package com.htc.lucy.blog;

/**
 * Receives the result of asking the service whether a task exists.
 */
public interface TaskCheckCallback
{
    /**
     * Callback to inform service task check result
     * @param exists if true, this task exists, else not exists
     */
    public void onTaskChecked(boolean exists);
}
