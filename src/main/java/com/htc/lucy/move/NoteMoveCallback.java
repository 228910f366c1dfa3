/*
 * Completes either kind of move. For a single note it decrements the service's pending single-move
 * count, never below zero; for a full move it clears the full-move flag. In both cases it sends a
 * local done broadcast that carries the id as NOTE_ID and is restricted to the app package.
 */
package com.htc.lucy.move;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

class NoteMoveCallback implements MoveCallback {
    final MoveFileService service;

    NoteMoveCallback(MoveFileService aService) {
        service = aService;
    }

    @Override
    public void onMoveFinished(int id, String action) {
        Intent moveAction = null;
        if (!TextUtils.isEmpty(action)) {
            if (action.equals("com.htc.intent.action.MOVE_ONE_NOTE")) {
                moveAction = new Intent("com.htc.intent.action.MOVE_ONE_NOTE_DONE");
                if (service.moveOneCount > 0) {
                    service.moveOneCount--;
                    Log.d("Lucy",
                            "MoveFileService, mMoveOneCount-- :" + service.moveOneCount);
                }
            } else if (action.equals("com.htc.intent.action.MOVE_FULL_NOTE")) {
                moveAction = new Intent("com.htc.intent.action.MOVE_FULL_NOTE_DONE");
                service.fullMoveActive = false;
            }
            if (moveAction != null) {
                LocalBroadcastManager.getInstance(service.context).sendBroadcast(
                        moveAction.putExtra("NOTE_ID", id).setPackage("com.htc.lucy"));
            }
        }
        // This runs for every action, including unknown ones, so the service's stop check runs
        // after each finished task.
        service.stopIfIdle();
    }
}
