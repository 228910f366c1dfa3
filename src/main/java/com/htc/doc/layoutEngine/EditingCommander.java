/*
 * Turns editing requests into JavaScript snippets for a Document.Bridge to run, calling
 * script-side functions on an object also named EditingCommander. Each request either goes through
 * invokeAsync, where nothing comes back and the method returns false or null, or through invoke,
 * where the call is wrapped in an object literal whose result key is read back from the returned
 * JSONObject. Every block-element insert runs synchronously and ends the script call with .id().
 * It then records that id in the shared AreaHelper together with a type name. Undo and redo are
 * sent asynchronously, while canUndo and canRedo wait for their answer.
 */
package com.htc.doc.layoutEngine;

import com.htc.doc.layoutEngine.api.ImageInsertParams;
import com.htc.doc.layoutEngine.api.Pair2;

import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state besides the bridge and helper it is given, so each method builds its whole script
 * from its arguments alone.
 */
class EditingCommander implements com.htc.doc.layoutEngine.api.EditingCommander
{
    /**
     * The asserts only run when the JVM has assertions enabled; otherwise a null bridge or helper
     * is accepted here and fails later on first use.
     */
    EditingCommander(Document.Bridge bridge, AreaHelper helper) 
    {
        assert bridge != null;
        assert helper != null;
        _bridge = bridge;
        _helper = helper;
    }
    
    /**
     * The async flag decides the return value: an async call always returns false because nothing
     * is awaited, and a sync call returns the boolean the script produced.
     */
    public boolean insertText(String content, boolean async) throws JSONException 
    {
        // Wrapping the text in a JSONObject and printing it gives a JSON literal with quotes,
        // backslashes and newlines in the content already escaped, so the text can be pasted into
        // the script without hand-made quoting.
        JSONObject json = new JSONObject();
        json.put("text", content);
        if(async)
        {
            _bridge.invokeAsync(String.format("var json = %s; EditingCommander.insertText(json.text);", json.toString()));
            return false;
        }
        else
        {
            // The text is pulled out of the JSON literal inside an immediately-invoked function,
            // so the whole call stays a single expression as the value of the result key that
            // getBoolean reads.
            JSONObject result = _bridge.invoke(String.format("{ result: EditingCommander.insertText((function() { var json = %s; return json.text; })()) }", json.toString()));
            return result.getBoolean("result");
        }
    }

    
    /**
     * Same flow as insertText, but the string reaches the script-side insertHTML, so the content
     * is meant to be taken as markup rather than plain text.
     */
    @Override
    public boolean insertHTML(String content, boolean async) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("text", content);
        if(async)
        {
            _bridge.invokeAsync(String.format("var json = %s; EditingCommander.insertHTML(json.text);", json.toString()));
            return false;
        }
        else
        {
            JSONObject result = _bridge.invoke(String.format("{ result: EditingCommander.insertHTML((function() { var json = %s; return json.text; })()) }", json.toString()));
            return result.getBoolean("result");
        }
    }

    
    /**
     * Line breaks are sent as markup: each break becomes one empty div holding a br, and they are
     * passed in one insertHTML call.
     */
    @Override
    public boolean insertLineBreak(int count, boolean async) throws JSONException
    {
        // A count of zero or less would send an empty string; the assert guards against that only
        // when assertions are enabled.
        assert count > 0;
        if(async)
        {
            // Example: count 2 builds
            // EditingCommander.insertHTML('<div><br/></div><div><br/></div>');, with the markup
            // inside single quotes.
            StringBuilder breaks = new StringBuilder();
            breaks.append("EditingCommander.insertHTML('");
            for(int i = 0; i < count; ++ i) breaks.append("<div><br/></div>");
            breaks.append("');");
            _bridge.invokeAsync(breaks.toString());
            return false;
        }
        else
        {
            // Same markup as the async branch, but wrapped as the value of result so the boolean
            // from insertHTML can be read back.
            StringBuilder builder = new StringBuilder();
            builder.append("{ result: EditingCommander.insertHTML('");
            for(int i = 0; i < count; ++ i) builder.append("<div><br/></div>");
            builder.append("')}");
            JSONObject result = _bridge.invoke(builder.toString());
            return result.getBoolean("result");
        }
    }

    
    /**
     * The async path returns null, and the sync path returns whatever string the script's
     * insertHandWriting yields.
     */
    @Override
    public String insertHandWriting(URL file, int width, int height, boolean async) throws JSONException 
    {
        if(async)
        {
            // The URL goes between single quotes without escaping, and the numbers use Locale.US
            // so they are always written with ASCII digits.
            _bridge.invokeAsync(String.format(Locale.US, "EditingCommander.insertHandWriting('%s', %d, %d);", file.toString(), width, height));
            return null;
        }
        else
        {
            JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertHandWriting('%s', %d, %d) }", file.toString(), width, height));
            return result.getString("result");
        }
    }

    
    /**
     * The number of breaks is worked out inside the script from the live layout, which is why this
     * path has no synchronous form.
     */
    @Override
    public boolean insertLineBreakAccordingToBlockElement(String id, boolean async) throws Exception 
    {
        // Any call with async false throws at once, before anything is sent to the bridge.
        if(!async) throw new Exception("No implement !!");
        // The script finds the element by id, takes the line height from its owning area's text
        // rect, and inserts ceil(elementHeight / lineHeight) + 1 breaks. Example: height 50 and
        // line height 20 give ceil(2.5) + 1 = 4 empty divs.
        _bridge.invokeAsync(String.format("var element = BlockElement.getObject('#%s');" + 
                                          "var area = element.owner();" +
                                          "var lineHeight = $('#' + area).editablearea('rect').text.height;" +
                                          "var lineCount = Math.ceil(element.height() / lineHeight) + 1;" + 
                                          "var lineBreaks = [];" +
                                          "for(var count = 0; count < lineCount; ++ count) lineBreaks.push('<div><br/></div>');" +
                                          "EditingCommander.insertHTML(lineBreaks.join(''));", id));
        return false;
    }
    
    
    /**
     * Builds the argument list in order: source, mask, width, height, polygon, angle, scaleX,
     * scaleY, linkToSnapshot, imageQuality. The script-side call returns an element whose id()
     * becomes the result.
     */
    @Override
    public String insertImageBlockElement(URL source, URL mask, int width, int height, Pair2<Double>[] polygon,
    		                              double angle, double scaleX, double scaleY, boolean linkToSnapshot, int imageQuality) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	script.append("{ result: EditingCommander.insertImageBlockElement(");
    	// JSONObject.quote makes a double-quoted, escaped literal, and a missing URL becomes the
    	// bare word null, so the positions of the following arguments do not shift.
    	if(source != null) script.append(JSONObject.quote(source.toString())).append(","); else script.append("null,");
    	if(mask != null) script.append(JSONObject.quote(mask.toString())).append(","); else script.append("null,");
    	script.append(width).append(",");
    	script.append(height).append(",");
    	script.append("[");
    	// Without a polygon, a rectangle centred on the origin is sent, its corners listed
    	// clockwise starting from the top left. Example: width 200 and height 100 give (-100,-50),
    	// (100,-50), (100,50), (-100,50).
    	if(polygon == null)
    	{
    		// width / 2 is integer division, done before the result is widened to double.
    		double hw = width / 2;
    		double hh = height / 2;
    		script.append("{ x:").append(String.format(Locale.US, "%f", -hw)).append(", y:").append(String.format(Locale.US, "%f", -hh)).append("},");
    		script.append("{ x:").append(String.format(Locale.US, "%f", hw)).append(", y:").append(String.format(Locale.US, "%f", -hh)).append("},");
    		script.append("{ x:").append(String.format(Locale.US, "%f", hw)).append(", y:").append(String.format(Locale.US, "%f", hh)).append("},");
    		script.append("{ x:").append(String.format(Locale.US, "%f", -hw)).append(", y:").append(String.format(Locale.US, "%f", hh)).append("},");
    	}
    	else
    	{
    		// Points supplied by the caller are written with two decimals, e.g. 1.234 becomes
    		// 1.23. The default rectangle uses %f, which gives six decimals.
    		for(Pair2<Double> p : polygon)
        	{
        		script.append("{ x:").append(String.format(Locale.US, "%.2f", p.first)).append(", y:").append(String.format(Locale.US, "%.2f", p.second)).append("},");
        	}
    	}
    	script.append("],");
    	// Locale.US keeps the decimal point as '.', because a locale that uses ',' would split one
    	// number into two script arguments.
    	script.append(String.format(Locale.US, "%f", angle)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleX)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleY)).append(",");
    	// Appending a Java boolean writes true or false, which are also the JavaScript literals.
    	script.append(linkToSnapshot).append(",");
    	// Calling id() inside the script means only the id string crosses the bridge, not the
    	// element itself.
    	script.append(imageQuality).append(").id() }");
    	// invoke is blocking here, so the new id is known and registered before the method
    	// returns.
    	JSONObject result = _bridge.invoke(script.toString());
    	// The id is stored in the helper under the type name ImageBlockElement, so later code can
    	// tell what kind of element an id refers to.
    	_helper.insertIDTypeMap(result.getString("result"), "ImageBlockElement");
		return result.getString("result");
    }

    
    /**
     * Same script as the shorter overload, with rankingCost, group and the two page-break flags
     * added after imageQuality in that order.
     */
    @Override
    public String insertImageBlockElement(URL source, URL mask, int width, int height, Pair2<Double>[] polygon,
    		                              double angle, double scaleX, double scaleY, boolean linkToSnapshot, int imageQuality,
    		                              int rankingCost, int group, boolean inhibitPageBreakBefore, boolean inhibitPageBreakAfter) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	script.append("{ result: EditingCommander.insertImageBlockElement(");
    	if(source != null) script.append(JSONObject.quote(source.toString())).append(","); else script.append("null,");
    	if(mask != null) script.append(JSONObject.quote(mask.toString())).append(","); else script.append("null,");
    	script.append(width).append(",");
    	script.append(height).append(",");
    	script.append("[");
    	if(polygon == null)
    	{
    		double hw = width / 2;
    		double hh = height / 2;
    		script.append("{ x:").append(String.format(Locale.US, "%f", -hw)).append(", y:").append(String.format(Locale.US, "%f", -hh)).append("},");
    		script.append("{ x:").append(String.format(Locale.US, "%f", hw)).append(", y:").append(String.format(Locale.US, "%f", -hh)).append("},");
    		script.append("{ x:").append(String.format(Locale.US, "%f", hw)).append(", y:").append(String.format(Locale.US, "%f", hh)).append("},");
    		script.append("{ x:").append(String.format(Locale.US, "%f", -hw)).append(", y:").append(String.format(Locale.US, "%f", hh)).append("},");
    	}
    	else
    	{
    		for(Pair2<Double> p : polygon)
        	{
        		script.append("{ x:").append(String.format(Locale.US, "%.2f", p.first)).append(", y:").append(String.format(Locale.US, "%.2f", p.second)).append("},");
        	}
    	}
    	script.append("],");
    	script.append(String.format(Locale.US, "%f", angle)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleX)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleY)).append(",");
    	script.append(linkToSnapshot).append(",");
    	// imageQuality now ends with a comma instead of closing the call, because four more
    	// arguments follow.
    	script.append(imageQuality).append(",");
    	script.append(rankingCost).append(",");
    	script.append(group).append(",");
    	script.append(inhibitPageBreakBefore).append(",");
    	script.append(inhibitPageBreakAfter).append(").id() }");
    	JSONObject result = _bridge.invoke(script.toString());
    	_helper.insertIDTypeMap(result.getString("result"), "ImageBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Argument order is openURL, snapshotURL, layoutWidth, text, position, source, angle, scaleX,
     * scaleY, linkToSnapshot, imageQuality. The id is registered as ZoeBlockElement.
     */
    @Override
    public String insertZoeBlockElement(URL openURL, URL snapshotURL, int layoutWidth, String text, int position, int source, double angle, double scaleX,
    				                    double scaleY, boolean linkToSnapshot, int imageQuality) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	script.append("{ result: EditingCommander.insertZoeBlockElement(");
    	// Each URL and the text go through JSONObject.quote when present and become null
    	// otherwise, so every argument keeps its slot.
    	if(openURL != null) script.append(JSONObject.quote(openURL.toString())).append(","); else script.append("null,");
    	if(snapshotURL != null) script.append(JSONObject.quote(snapshotURL.toString())).append(","); else script.append("null,");
    	script.append(layoutWidth).append(",");
    	// text is quoted directly rather than through String.valueOf, so a null text stays a real
    	// null instead of becoming the word "null".
    	if(text != null) script.append(JSONObject.quote(text)).append(","); else script.append("null,");
    	script.append(position).append(",");
    	script.append(source).append(",");
    	script.append(String.format(Locale.US, "%f", angle)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleX)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleY)).append(",");
    	script.append(linkToSnapshot).append(",");
    	script.append(imageQuality).append(").id() }");
    	JSONObject result = _bridge.invoke(script.toString());
    	_helper.insertIDTypeMap(result.getString("result"), "ZoeBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Like the shorter overload, with rankingCost, group and a single inhibitPageBreak flag
     * appended.
     */
    @Override
    public String insertZoeBlockElement(URL openURL, URL snapshotURL, int layoutWidth, String text, int position, int source, double angle, double scaleX,
				                        double scaleY, boolean linkToSnapshot, int imageQuality, int rankingCost, int group, boolean inhibitPageBreak) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	script.append("{ result: EditingCommander.insertZoeBlockElement(");
    	if(openURL != null) script.append(JSONObject.quote(openURL.toString())).append(","); else script.append("null,");
    	if(snapshotURL != null) script.append(JSONObject.quote(snapshotURL.toString())).append(","); else script.append("null,");
    	script.append(layoutWidth).append(",");
    	if(text != null) script.append(JSONObject.quote(text)).append(","); else script.append("null,");
    	script.append(position).append(",");
    	script.append(source).append(",");
    	script.append(String.format(Locale.US, "%f", angle)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleX)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleY)).append(",");
    	script.append(linkToSnapshot).append(",");
    	script.append(imageQuality).append(",");
    	script.append(rankingCost).append(",");
    	script.append(group).append(",");
    	// Only one page-break flag closes this call, unlike the image overload, which passes both
    	// a before and an after flag.
    	script.append(inhibitPageBreak).append(").id() }");
    	JSONObject result = _bridge.invoke(script.toString());
    	_helper.insertIDTypeMap(result.getString("result"), "ZoeBlockElement");
		return result.getString("result");
    }

    
    /**
     * Inserts a whole queue of images in one synchronous round trip, and returns their ids in the
     * same order as the queue.
     */
    public String[] batchInsertImageBlockElement(ImageInsertParams[] queue, boolean linkToSnapshot, 
    		                                     boolean alignImageCenter, boolean imagePositionAbsolute) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	// The generated script is a single function that pushes each call's id into an array and
    	// returns it, so every insert runs inside one invoke.
    	script.append("{ result: (function() { var result = []; ");
    	// A null queue throws NullPointerException here. An empty queue produces a script that
    	// returns [] and gives back an empty array.
    	for(ImageInsertParams p : queue)
    	{
    		script.append("result.push(");
    		script.append("EditingCommander.insertImageBlockElement(");
        	if(p.sourceUrl != null) script.append(JSONObject.quote(p.sourceUrl.toString())).append(","); else script.append("null,");
        	if(p.maskUrl != null) script.append(JSONObject.quote(p.maskUrl.toString())).append(","); else script.append("null,");
        	script.append(p.x).append(",");
        	script.append(p.y).append(",");
        	script.append("[");
        	// A missing polygon falls back to the same centred rectangle as the single-image
        	// overloads, sized from p.x and p.y.
        	if(p.polygon == null)
        	{
        		// p.x / 2 follows the field's own arithmetic type, and the result is then widened
        		// to double.
        		double hw = p.x / 2;
        		double hh = p.y / 2;
        		script.append("{ x:").append(String.format(Locale.US, "%f", -hw)).append(", y:").append(String.format(Locale.US, "%f", -hh)).append("},");
        		script.append("{ x:").append(String.format(Locale.US, "%f", hw)).append(", y:").append(String.format(Locale.US, "%f", -hh)).append("},");
        		script.append("{ x:").append(String.format(Locale.US, "%f", hw)).append(", y:").append(String.format(Locale.US, "%f", hh)).append("},");
        		script.append("{ x:").append(String.format(Locale.US, "%f", -hw)).append(", y:").append(String.format(Locale.US, "%f", hh)).append("},");
        	}
        	else
        	{
        		for(Pair2<Double> pg : p.polygon)
            	{
            		script.append("{ x:").append(String.format(Locale.US, "%.2f", pg.first)).append(", y:").append(String.format(Locale.US, "%.2f", pg.second)).append("},");
            	}
        	}
        	script.append("],");
        	script.append(String.format(Locale.US, "%f", p.angle)).append(",");
        	script.append(String.format(Locale.US, "%f", p.scaleX)).append(",");
        	script.append(String.format(Locale.US, "%f", p.scaleY)).append(",");
        	// The per-call flags are shared by every queued image; the per-image fields come from
        	// each ImageInsertParams entry.
        	script.append(linkToSnapshot).append(",");
        	script.append(p.rankingCost).append(",");
        	script.append(p.columnSpan).append(",");
        	script.append(p.groupID).append(",");
        	script.append(alignImageCenter).append(",");
        	script.append(imagePositionAbsolute).append(").id());");
    	}
    	// Closes the function and calls it at once, so result holds the finished array of ids.
    	script.append(" return result; })() }");
    	
    	// getJSONArray throws JSONException if the script did not return an array under result.
    	JSONArray ids = _bridge.invoke(script.toString()).getJSONArray("result");
    	String[] result = new String[ids.length()];
    	// Each id is both copied into the returned array and registered as ImageBlockElement, so
    	// the helper's map matches what the caller receives.
    	for(int i = 0; i < ids.length(); ++ i)
    	{
    		result[i] = ids.getString(i);
    		_helper.insertIDTypeMap(result[i], "ImageBlockElement");
    	}
    	return result;
    }
    
    
    /**
     * No source or size is passed: the polygon alone defines the placeholder's shape, and its id
     * is registered as UnknownBlockElement.
     */
    public String insertPlaceHolderBlockElement(Pair2<Double>[] polygon, double angle, double scaleX,
    		                                    double scaleY, boolean linkToSnapshot, int imageQuality) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	script.append("{ result: EditingCommander.insertPlaceHolderBlockElement([");
    	// Unlike the image inserts there is no default rectangle, so a null polygon throws
    	// NullPointerException here.
    	for(Pair2<Double> p : polygon)
    	{
    		script.append("{ x:").append(String.format(Locale.US, "%.2f", p.first)).append(", y:").append(String.format(Locale.US, "%.2f", p.second)).append("},");
    	}
    	script.append("],");
    	script.append(String.format(Locale.US, "%f", angle)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleX)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleY)).append(",");
    	script.append(linkToSnapshot).append(",");
    	script.append(imageQuality).append(").id() }");
    	JSONObject result = _bridge.invoke(script.toString());
    	// The placeholder is recorded under UnknownBlockElement rather than a type of its own.
    	_helper.insertIDTypeMap(result.getString("result"), "UnknownBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Same as the shorter placeholder overload, with rankingCost, group and inhibitPageBreak
     * appended.
     */
    public String insertPlaceHolderBlockElement(Pair2<Double>[] polygon, double angle, double scaleX, double scaleY, boolean linkToSnapshot, int imageQuality,
    		                                    int rankingCost, int group, boolean inhibitPageBreak) throws JSONException
    {
    	StringBuilder script = new StringBuilder();
    	script.append("{ result: EditingCommander.insertPlaceHolderBlockElement([");
    	for(Pair2<Double> p : polygon)
    	{
    		script.append("{ x:").append(String.format(Locale.US, "%.2f", p.first)).append(", y:").append(String.format(Locale.US, "%.2f", p.second)).append("},");
    	}
    	script.append("],");
    	script.append(String.format(Locale.US, "%f", angle)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleX)).append(",");
    	script.append(String.format(Locale.US, "%f", scaleY)).append(",");
    	script.append(linkToSnapshot).append(",");
    	script.append(imageQuality).append(",");
    	script.append(rankingCost).append(",");
    	script.append(group).append(",");
    	script.append(inhibitPageBreak).append(").id() }");
    	JSONObject result = _bridge.invoke(script.toString());
    	_helper.insertIDTypeMap(result.getString("result"), "UnknownBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * The whole call is produced by one Locale.US format string, so every double is written with a
     * '.' decimal point.
     */
    public String insertAudioBlockElement(URL source, String audioType, int mimeType, String text, double x, double y, double angle, boolean linkToSnapshot,
    		                              int imageQuality) throws JSONException
    {
    	// String.valueOf turns a null audioType into the text "null", which is then quoted, so the
    	// script receives the string "null" and not a null value. A null source throws
    	// NullPointerException when toString is called.
    	JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertAudioBlockElement(%s, %s, %d, %s, %f, %f, %f, %b, %d).id() }",
    			                                         JSONObject.quote(source.toString()), JSONObject.quote(String.valueOf(audioType)), mimeType, text != null ? JSONObject.quote(text) : "null",
    			                                         x, y, angle, linkToSnapshot, imageQuality));
    	_helper.insertIDTypeMap(result.getString("result"), "AudioBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Same as the shorter audio overload, with rankingCost, group and inhibitPageBreak appended as
     * %d, %d, %b.
     */
    @Override
    public String insertAudioBlockElement(URL source, String audioType, int mimeType, String text, double x, double y, double angle, boolean linkToSnapshot,
    		                              int imageQuality, int rankingCost, int group, boolean inhibitPageBreak) throws JSONException
    {
    	JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertAudioBlockElement(%s, %s, %d, %s, %f, %f, %f, %b, %d, %d, %d, %b).id() }",
    			                                                    JSONObject.quote(source.toString()), JSONObject.quote(String.valueOf(audioType)), mimeType, text != null ? JSONObject.quote(text) : "null",
    			                                                    x, y, angle, linkToSnapshot, imageQuality, rankingCost, group, inhibitPageBreak));
    	_helper.insertIDTypeMap(result.getString("result"), "AudioBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * The media file URL is placed between single quotes, while mediaInfo and text go through
     * JSONObject.quote. The id is registered as UnknownBlockElement.
     */
    @Override
    public String insertAudioRecordBlockElement(URL mediaFile, String mediaInfo, String text, double x, double y, double angle, boolean linkToSnapshot,
    		                                    int imageQuality) throws JSONException 
    {
    	// mediaInfo passes through String.valueOf first, so a null value arrives as the quoted
    	// string "null". A null text becomes a bare null.
    	JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertAudioRecordBlockElement('%s', %s, %s, %f, %f, %f, %b, %d).id() }",
    			                                         mediaFile.toString(), JSONObject.quote(String.valueOf(mediaInfo)), text != null ? JSONObject.quote(text) : "null", x, y, angle, linkToSnapshot, imageQuality));
    	_helper.insertIDTypeMap(result.getString("result"), "UnknownBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Adds rankingCost, group and inhibitPageBreak to the shorter audio-record call. Type
     * registration is the same.
     */
    public String insertAudioRecordBlockElement(URL mediaFile, String mediaInfo, String text, double x, double y, double angle, boolean linkToSnapshot,
                                                int imageQuality, int rankingCost, int group, boolean inhibitPageBreak) throws JSONException
    {
    	JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertAudioRecordBlockElement('%s', %s, %s, %f, %f, %f, %b, %d, %d, %d, %b).id() }",
    			                                                    mediaFile.toString(), JSONObject.quote(String.valueOf(mediaInfo)), text != null ? JSONObject.quote(text) : "null", x, y, angle,
    			                                                    linkToSnapshot, imageQuality, rankingCost, group, inhibitPageBreak));
    	_helper.insertIDTypeMap(result.getString("result"), "UnknownBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Only numbers and a boolean are passed, so Locale.US formatting is all the escaping needed.
     */
    public String insertTextBlockElement(int width, int height, double x, double y, double angle, boolean linkToSnapshot, int imageQuality) throws JSONException
    {
    	// width is written as '%d', so the script receives it as a quoted string, while height is
    	// a bare number.
    	JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertTextBlockElement('%d', %d, %f, %f, %f, %b, %d).id() }",
    			                                         width, height, x, y, angle, linkToSnapshot, imageQuality));
    	_helper.insertIDTypeMap(result.getString("result"), "UnknownBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Adds rankingCost, group and inhibitPageBreak to the shorter text-block call, with the same
     * quoting of width.
     */
    public String insertTextBlockElement(int width, int height, double x, double y, double angle, boolean linkToSnapshot, int imageQuality, int rankingCost,
    		                             int group, boolean inhibitPageBreak) throws JSONException
    {
    	JSONObject result = _bridge.invoke(String.format(Locale.US, "{ result: EditingCommander.insertTextBlockElement('%d', %d, %f, %f, %f, %b, %d, %d, %d, %b).id() }",
    			                                         width, height, x, y, angle, linkToSnapshot, imageQuality, rankingCost, group, inhibitPageBreak));
    	_helper.insertIDTypeMap(result.getString("result"), "UnknownBlockElement");
		return result.getString("result");
    }
    
    
    /**
     * Blocks until the script answers, so the result matches the undo state at the time of the
     * call.
     */
    public boolean canUndo() throws JSONException
    {
    	JSONObject result = _bridge.invoke("{ result: EditingCommander.canUndo() }");
    	return result.getBoolean("result");
    }
    
    
    /**
     * Fire-and-forget: the method returns before the undo has run, so a canUndo call made right
     * after may still see the old state.
     */
    @Override
    public void undo() 
    {
    	_bridge.invokeAsync("EditingCommander.undo();");
    }

    
    /**
     * Synchronous counterpart to redo, read back through the result key.
     */
    public boolean canRedo() throws JSONException
    {
    	JSONObject result = _bridge.invoke("{ result: EditingCommander.canRedo() }");
    	return result.getBoolean("result");
    }
    
    
    /**
     * Sent asynchronously like undo, and nothing comes back to confirm it.
     */
    @Override
    public void redo()
    {
    	_bridge.invokeAsync("EditingCommander.redo();");
    }

    
    /**
     * Every script produced by this class goes through this bridge.
     */
    private final Document.Bridge _bridge;
    /**
     * Receives an id and a type name after each block-element insert.
     */
    private final AreaHelper _helper;
}
