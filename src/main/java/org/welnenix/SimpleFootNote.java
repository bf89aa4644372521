/*
 * Holds one footnote as an identifier fixed at construction plus content set later, which stays
 * null until setContent is called.
 */
package org.welnenix;

public class SimpleFootNote implements IFootNote {

	private String identifier;

	private String content;

	public SimpleFootNote(String identifier) {
		this.identifier = identifier;
	}

	@Override
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getContent() {
		return this.content;
	}

	@Override
	public String getIdentifier() {
		return this.identifier;
	}

}
