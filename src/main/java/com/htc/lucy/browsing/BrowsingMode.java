/*
 * Which set of notes or notebooks a browsing tab shows, held in mode.
 */
package com.htc.lucy.browsing;

enum BrowsingMode
{
    MODE_ALL_NOTES,
    MODE_ALL_NOTEBOOKS,
    MODE_NOTES_SINGLE_PAGE,
    MODE_NOTES_PICKER,
    MODE_NOTES_PUBLISH
}
