/*
 * Describes a footnote whose rendered content can be set and read, identified by a string.
 */
package org.welnenix;

public interface IFootNote {

	public void setContent(String content);

	public String getContent();

	public String getIdentifier();
}
