/*
 * Holds one block's name, text, position, extra data and enabled flag, plus a title that the
 * EditorHelper looks up from the name once, at construction.
 */
package com.htc.lucy.editor;

import com.htc.doc.layoutEngine.api.Pair2;

public class BlockInfo {
    public String name;
    public String text;
    public Pair2<Integer> position;
    public String title;
    public String extra;
    public boolean enabled;

    public BlockInfo(EditorHelper doc, String name, String text,
                     Pair2<Integer> position, String extra, boolean enabled) {
        this.name = name;
        this.text = text;
        this.position = position;
        // doc must be non-null, and the title is not looked up again if name is reassigned later.
        this.title = doc.getPlaceName(name);
        this.extra = extra;
        this.enabled = enabled;
    }
}
