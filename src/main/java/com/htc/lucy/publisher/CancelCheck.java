/*
 * Adapts an ArticleIndex to CancelChecker, reporting the index's lock-guarded cancelled flag.
 */
package com.htc.lucy.publisher;

import com.htc.lucy.sync.CancelChecker;

class CancelCheck implements CancelChecker {
	final ArticleIndex owner;

	CancelCheck(ArticleIndex index) {
		super();
		this.owner = index;
	}

	@Override
	public boolean isCancelled() {
		return this.owner.isCancelled();
	}
}
