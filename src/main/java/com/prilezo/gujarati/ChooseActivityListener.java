/*
 * Hook interface with one method that lets a caller take over an activity choice.
 */
package com.prilezo.gujarati;

public interface ChooseActivityListener
{
	/**
	 * Called by chooseActivity before the choice is recorded. Returning true takes over the
	 * choice: chooseActivity returns null and adds no history record.
	 */
	boolean onChooseActivity();
}
