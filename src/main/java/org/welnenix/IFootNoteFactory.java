/*
 * Supplies a new, empty footnote each time the parser meets one.
 */
package org.welnenix;

public interface IFootNoteFactory {

	public IFootNote createFootNote();

}
