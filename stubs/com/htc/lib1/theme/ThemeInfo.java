// Stand-in for HTC's library class com.htc.lib1.theme.ThemeInfo (the data of an applied theme).
package com.htc.lib1.theme;

public class ThemeInfo {
    public String name;
    public String themeId;
    public String themeTitle;
    public String time;
    public String themeUpdateTime;
    public String materialType;
    public boolean wait;
    public boolean isFile;
    public boolean sellable;
    public boolean waiting;
}
