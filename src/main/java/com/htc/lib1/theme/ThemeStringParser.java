/*
 * Parses a theme string shaped like name#key=value:key=value into a ThemeInfo. The themeTitle
 * value is cut out first, because it may contain ':' or '='. The rest is then split on '#', ':'
 * and '=' to fill the fields.
 */
package com.htc.lib1.theme;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class ThemeStringParser implements ThemeParser {

    @Override
    public ThemeInfo parse(String srcValue) {

        ThemeInfo info = new ThemeInfo();

        // A null source is treated as empty, so no key is parsed: string fields become null and
        // flags false.
        String effectiveValue = srcValue == null ? "" : srcValue;
        String extraInfo = null;
        if (!effectiveValue.equals("")) {
            String themeTitleNameKey = ":themeTitle=";
            int themeTitleStartPos = effectiveValue.indexOf(themeTitleNameKey);
            int themeTitleEndPos = effectiveValue.indexOf(":time=");
            // The title runs from just after ":themeTitle=" to the first ":time=", and is kept
            // only when both markers exist in that order. Example:
            // "N#themeId=7:themeTitle=A:B:time=5" gives title "A:B" and leaves
            // "N#themeId=7:themeTitle=:time=5" for key parsing.
            if (themeTitleStartPos != -1 && themeTitleEndPos != -1 && (themeTitleStartPos < themeTitleEndPos)) {
                extraInfo = effectiveValue.substring(themeTitleStartPos + themeTitleNameKey.length(), themeTitleEndPos);
                effectiveValue = effectiveValue.substring(0, themeTitleStartPos + themeTitleNameKey.length())
                        + effectiveValue.substring(themeTitleEndPos);
                Log.w(ServerEnvironment.TAG, "srcValue " + effectiveValue);
            }
        }

        String[] halves = effectiveValue != null ? effectiveValue.split("#") : null;
        String keyValueString = null;

        // Exactly one '#' is required; with none or several, no key is read. An empty part before
        // '#' leaves name unset.
        if (halves != null && halves.length == 2) {
            if(!halves[0].isEmpty()){
				info.name = halves[0];
                }
            keyValueString = halves[1];
        }

        String[] keyValues = keyValueString != null ? keyValueString.split(":") : null;

        Map<String, String> metaMap = new HashMap<String, String>();

        if (keyValues != null) {
            for (String kv : keyValues) {
                // A pair needs exactly one '=', so the emptied "themeTitle=" and any value
                // containing '=' are skipped. A repeated key keeps its last value.
                String[] keyValue = kv != null ? kv.split("=") : null;
                if (keyValue != null && keyValue.length == 2) {
                    metaMap.put(keyValue[0], keyValue[1]);
                }
            }
        }

        info.themeId = metaMap.get("themeId");
        info.themeTitle = extraInfo;
        info.time = metaMap.get("time");
        // False for a missing key or any value other than a case-insensitive "true".
        info.wait = Boolean.parseBoolean(metaMap.get("wait"));
        info.isFile = Boolean.parseBoolean(metaMap.get("isFile"));
        info.themeUpdateTime = metaMap.get("themeUpdateTime");
        info.sellable = Boolean.parseBoolean(metaMap.get("sellable"));
        info.materialType = metaMap.get("materialType");

        return info;
    }

    @Override
    public boolean accept(String srcValue) {
        return true;
    }
}
