/*
 * Lists three pen preference keys: type, color and bolder.
 */
package com.htc.lucy.setting;

public enum PenPreferenceKey {
    PREFERENCE_PEN_TYPE,

    PREFERENCE_PEN_COLOR,

    PREFERENCE_PEN_BOLDER;
}
