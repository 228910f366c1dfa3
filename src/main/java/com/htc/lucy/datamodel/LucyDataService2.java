package com.htc.lucy.datamodel;

import android.os.IInterface;

import java.util.List;

/**
 * Binder interface of the Lucy data service.
 */

public interface LucyDataService2 extends IInterface {
    /**
     * @param ids the note ids to be processed
     * @return a status code
     */
    public int submitIds (List<String> ids);

    public boolean isTaskRunning();
}
