/*
 * Passes each new footnote the next value of a per-instance counter as text, starting at "1".
 */
package org.welnenix;

public class SimpleFootNoteFactory implements IFootNoteFactory {

	private int gen = 0;

	@Override
	public IFootNote createFootNote() {
		gen ++;
		return new SimpleFootNote(Integer.toString(gen));
	}

}
