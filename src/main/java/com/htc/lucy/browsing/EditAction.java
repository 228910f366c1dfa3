/*
 * Edit action under way on a tab; REARRANGE swaps in the reorder list.
 */
package com.htc.lucy.browsing;

/* action type */
 public enum EditAction
{
    NONE,
    DELETE,
    GROUP,
    UNGROUP,
    SHARE_IMAGE,
    SHARE_TEXT,
    MOVE,
    REARRANGE,
    SEARCH
}
