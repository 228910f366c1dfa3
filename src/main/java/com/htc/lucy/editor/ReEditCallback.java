/*
 * Records every offered block id as the pending re-edit target and accepts it. When a Zoe or image
 * element changes, it lowers the helper's count for that type.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.BlockElement;

class ReEditCallback implements ElementListener {
    final LandingActivity activity;

    ReEditCallback(LandingActivity activity) {
        this.activity = activity;
    }
	
    @Override
    public boolean shouldHandle(String blockId) {
        // NormalModeCallback later takes this id to start the re-edit on a background thread.
        activity.mReEditObjId = blockId;
        return true;
    }

    @Override
    public void onElementChanged(BlockElement element) {
        if (element != null) {                                                                                        
	        if("ZoeBlockElement" == element.type()) {		        	
                activity.mHelper.decrementZoeBlockCount();
	        } else if("ImageBlockElement" == element.type()) { 		        		
                activity.mHelper.decrementImageBlockCount();
	        }     
        }
    }
}
