/*
 * Contract for vetting a raw theme string and parsing it into ThemeInfo.
 */
package com.htc.lib1.theme;

interface ThemeParser
{
    public ThemeInfo parse(String srcValue);

    public boolean accept(String srcValue);
}
