/*
 * Acts as an overlappable block element that adds only its type name. Every read and write comes
 * from OverlapBlockElement.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.Overlappable;

class UnknownBlockElement extends OverlapBlockElement implements Overlappable {

	UnknownBlockElement(String id, Document.Bridge bridge) {
		super(id, bridge);
	}

	@Override public String type() {
		return "UnknownBlockElement";
	}
}
