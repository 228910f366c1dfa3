/*
 * Declares two deletions over SyncItem lists, each reporting a LucyOPResult; TAG is a shared
 * string constant.
 */
package com.htc.lucy.sync.data;

import java.util.List;

public interface ILucyDBController {
	public static final String TAG = "LucySync";
	public LucyOPResult delelteItemsByExclude(List<SyncItem> list);
	public LucyOPResult delelteItems(List<SyncItem> list);
}
