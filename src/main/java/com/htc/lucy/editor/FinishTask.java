/*
 * Posted by ApplyShapeTask; it calls finish(false) on the owner's layer.
 */
package com.htc.lucy.editor;

class FinishTask implements Runnable
{

    FinishTask(ApplyShapeTask parent)
    {
        this.parent = parent;
    }
    public void  run (){
        parent.owner.layer.finish(false);
        return;
    }


    final ApplyShapeTask parent;
}
