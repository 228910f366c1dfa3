/*
 * Phases of saving: saving, checking whether dirty, or not saving.
 */
package com.htc.lucy.editor;

public enum SavingState 
{
	SAVING,
	CHECKING_DIRTY,
	NOT_SAVING
}
