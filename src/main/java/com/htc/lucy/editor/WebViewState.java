/*
 * Value holder for an editor web view's scale, size and scroll position; snapshot copies them from
 * a live view, or returns null for a null view.
 */
package com.htc.lucy.editor;

class WebViewState
{
	public int width;
	public int height;
	public int scrollX;
	public int scrollY;
	public float scale;
	/**
	 * Not set by the constructor, so it stays 0 unless assigned later.
	 */
	public int flags;

	public WebViewState(float scale, int width, int height, int scrollX, int scrollY)
	{
		this.scale = scale;
		this.width = width;
		this.height = height;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	public static WebViewState snapshot(EditorWebView noteEditorView)
	{
		if(noteEditorView == null) {
			return null;
		}

		return new WebViewState(noteEditorView.getCurrentScale(), noteEditorView.getWidth(), noteEditorView.getHeight(), noteEditorView.getScrollX(), noteEditorView.getScrollY());
	}
}
