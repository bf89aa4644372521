/*
 * Splits markup text into rendered paragraphs and keeps the footnotes collected while parsing.
 */
package org.welnenix;

public interface IWelnenix {

	public String[] parseParagraphs(String text);

	public void clearFootNotes();

	public IFootNote[] getFootNotes();

}
