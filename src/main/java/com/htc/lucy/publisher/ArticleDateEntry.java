/*
 * Pairs a post id with its date for sorting; compareTo casts its argument to this type and orders
 * entries by date.
 */
package com.htc.lucy.publisher;

import java.util.Date;

class ArticleDateEntry implements Comparable {
	final ArticleIndex owner;
	String articleId;
	Date date;

	@Override
	public int compareTo(Object another) {
		return compareByDateDesc((ArticleDateEntry) another);
	}

	ArticleDateEntry(ArticleIndex index, String articleId, Date date) {
		super();
		this.owner = index;
		this.articleId = articleId;
		this.date = date;
	}

	public int compareByDateDesc(ArticleDateEntry entry) {
		// Negated, so later dates sort first; a null date on either side throws
		// NullPointerException.
		return -this.date.compareTo(entry.date);
	}

}
