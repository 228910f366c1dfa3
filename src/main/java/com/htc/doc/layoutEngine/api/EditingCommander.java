/*
 * Editing commands for the document: undo and redo, HTML and line-break insertion, and insertion
 * of image, Zoe, handwriting, audio and audio-record blocks. Each insert method returns a String.
 * The image and Zoe inserts come in two overloads, a short one and a longer one with more layout
 * options.
 */
package com.htc.doc.layoutEngine.api;

import java.net.URL;

import org.json.JSONException;

public interface EditingCommander {

	void undo();
	void redo();
	/**
	 * The transform flag is passed through with the HTML; the boolean result tells whether the
	 * insertion happened.
	 */
	boolean insertHTML(String html, boolean transform) throws JSONException;

	/**
	 * The line break is chosen by an int level code instead of a block element id.
	 */
	boolean insertLineBreak(int levelCode, boolean transform) throws JSONException;
	/**
	 * Declared to throw any Exception, wider than the JSONException of the other inserts.
	 */
	boolean insertLineBreakAccordingToBlockElement(String elementId, boolean transform) throws Exception;
	/**
	 * The mask geometry is an array of Pair2<Double> points; rotation and scale are doubles and
	 * the offsets are ints.
	 */
	String insertImageBlockElement(URL imageUrl, URL maskUrl, int offsetX, int offsetY, Pair2<Double>[] maskGeometry, double rotateAngle, double scaleX, double scaleY, boolean fillWholeBox, int layoutOrderHint) throws JSONException;
	/**
	 * Same as the shorter overload, plus bottom and left corner radii, an aspect-ratio lock and a
	 * finalAdjust flag.
	 */
	String insertImageBlockElement(URL imageUrl, URL maskUrl, int offsetX, int offsetY, Pair2<Double>[] maskGeometry, double rotateAngle, double scaleX, double scaleY, boolean fillWholeBox, int layoutOrderHint, int bottomCornerRadius, int leftCornerRadius, boolean lockAspectRatio, boolean finalAdjust) throws JSONException;
	/**
	 * Places the block in the area named by its service id, with colour, blur, spread and double
	 * offsets; bindToPage ties it to the page.
	 */
	String insertZoeBlockElement(URL imageUrl, URL maskUrl, int foregroundColor, String areaServiceId, int blur, int spread, double rotateAngle, double offsetX, double offsetY, boolean bindToPage, int layoutOrderHint) throws JSONException;
	/**
	 * Same as the shorter overload, plus corner radii and an aspect-ratio lock, but without the
	 * finalAdjust flag that the image overload has.
	 */
	String insertZoeBlockElement(URL imageUrl, URL maskUrl, int foregroundColor, String areaServiceId, int blur, int spread, double rotateAngle, double offsetX, double offsetY, boolean bindToPage, int layoutOrderHint, int bottomCornerRadius, int leftCornerRadius, boolean lockAspectRatio) throws JSONException;
	/**
	 * Takes only a mask URL and an integer left/top position, and no source URL.
	 */
	String insertHandWriting(URL maskUrl, int left, int top, boolean bindToPage) throws JSONException;
	/**
	 * Takes a duration in milliseconds and a finalAdjust flag, which insertAudioRecordBlockElement
	 * lacks.
	 */
	String insertAudioBlockElement(URL sourceUrl, String title, int durationMs, String areaServiceId, double rotateAngle, double scaleX, double scaleY, boolean lockAspectRatio, int bottomCornerRadius, int leftCornerRadius, int layoutOrderHint, boolean finalAdjust) throws JSONException;
	/**
	 * Unlike insertAudioBlockElement, it has no duration, no corner radii and no finalAdjust.
	 */
	String insertAudioRecordBlockElement(URL sourceUrl, String title, String areaServiceId, double rotateAngle, double scaleX, double scaleY, boolean lockAspectRatio, int layoutOrderHint) throws JSONException;

}
