/*
 * OverlapInfo with primary and secondary URLs, which start null.
 */
package com.htc.doc.layoutEngine.api;

import java.net.URL;

public class UrlOverlapInfo extends OverlapInfo {
	
	public URL primaryUrl;
	public URL secondaryUrl;
	
}
