/*
 * Holds share text fields; only label is set by the constructor, the rest start null.
 */
package com.htc.lib1.dialog;

/**
 * ShareData
 * 
 */
public class ShareData {
	public String title;
	public String body;
	public String subject;
	public String label;
	public String extra;
	public ShareData(String label){
		this.label = label;
	}
}
