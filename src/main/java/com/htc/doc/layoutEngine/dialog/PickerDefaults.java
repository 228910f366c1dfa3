/*
 * Declares no members; PickerDefaults is an empty public class.
 */
package com.htc.doc.layoutEngine.dialog;

public class PickerDefaults {
}
