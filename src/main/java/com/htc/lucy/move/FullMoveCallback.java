/*
 * Finishes a full-note move: only for that action does it clear the service's full-move flag and
 * send a local done broadcast restricted to the app package.
 */
package com.htc.lucy.move;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

class FullMoveCallback implements MoveCallback {
    final MoveFileService service;

    FullMoveCallback(MoveFileService aService) {
        service = aService;
    }

    @Override
    public void onMoveFinished(int id, String action) {
        Intent moveAction = null;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.htc.intent.action.MOVE_FULL_NOTE")) {
                moveAction = new Intent("com.htc.intent.action.MOVE_FULL_NOTE_DONE");
                service.fullMoveActive = false;
            }
            if (moveAction != null) {
                LocalBroadcastManager.getInstance(service.context).sendBroadcast(
                        moveAction.setPackage("com.htc.lucy"));
            }
        }
        // This runs for every action, including empty or unmatched ones, so the service's stop
        // check runs after each finished task.
        service.stopIfIdle();
    }
}
