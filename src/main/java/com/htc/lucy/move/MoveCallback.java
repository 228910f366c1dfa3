/*
 * Contract a move task uses to report its finished note id and action.
 */
package com.htc.lucy.move;

interface MoveCallback {
    void onMoveFinished(int noteId, String action);
}
