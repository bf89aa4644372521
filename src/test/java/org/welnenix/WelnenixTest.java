/*
 * JUnit tests pin down the XHTML that Welnenix produces: paragraphs split at blank lines, list
 * items, bold and italic markup, escaped links and numbered footnotes. The static parse call
 * restarts footnote numbering each time. An instance built with SimpleFootNoteFactory keeps
 * collecting footnotes across parseParagraphs calls until clearFootNotes empties them. Each
 * factory instance counts its own identifiers from 1.
 */
package org.welnenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WelnenixTest {

	/**
	 * Opening of the first footnote's div, whose back link targets the reference marker in the
	 * text.
	 */
	private static final String NOTE_1 = "<div id=\"footnote_1\"><a href=\"#ref-footnote_1\">1</a> ";

	@Test
	public void parseGivesParagraphsThenFootNoteList() {
		String expected = "<p>a<sup id=\"ref-footnote_1\"><a href=\"#footnote_1\">1</a></sup></p>\n"
				+ "<p>b<sup id=\"ref-footnote_2\"><a href=\"#footnote_2\">2</a></sup></p>\n"
				+ "<ol>\n<li>" + NOTE_1 + "x</div></li>\n"
				+ "<li><div id=\"footnote_2\"><a href=\"#ref-footnote_2\">2</a> <em>y</em></div></li>\n</ol>\n";
		assertEquals(expected, Welnenix.parse("a[[[x]]]\n\nb[[[//y//]]]"));
		// A second static parse numbers its footnote 1 again, so numbering does not carry over
		// between calls.
		assertEquals("<p>c<sup id=\"ref-footnote_1\"><a href=\"#footnote_1\">1</a></sup></p>\n<ol>\n<li>" + NOTE_1
				+ "z</div></li>\n</ol>\n", Welnenix.parse("c[[[z]]]"));
	}

	@Test
	public void instanceGathersFootNotesAcrossParsesUntilCleared() {
		IWelnenix welnenix = new Welnenix(new SimpleFootNoteFactory());
		assertArrayEquals(new String[] { "a<sup id=\"ref-footnote_1\"><a href=\"#footnote_1\">1</a></sup>", "<strong>b</strong>" },
				welnenix.parseParagraphs("a[[[x]]]\n\n**b**"));
		welnenix.parseParagraphs("c[[[y]]]");
		IFootNote[] footNotes = welnenix.getFootNotes();
		// The second call added to the first call's footnotes, so the note from "c[[[y]]]" gets
		// identifier 2.
		assertEquals(2, footNotes.length);
		assertEquals(NOTE_1 + "x</div>", footNotes[0].getContent());
		assertEquals("2", footNotes[1].getIdentifier());
		welnenix.clearFootNotes();
		assertEquals(0, welnenix.getFootNotes().length);
	}

	@Test
	public void factoryNumbersPerInstance() {
		SimpleFootNoteFactory factory = new SimpleFootNoteFactory();
		assertEquals("1", factory.createFootNote().getIdentifier());
		assertEquals("2", factory.createFootNote().getIdentifier());
		assertEquals("3", factory.createFootNote().getIdentifier());
		assertEquals("1", new SimpleFootNoteFactory().createFootNote().getIdentifier());
	}

	@Test
	public void paragraphsSplitAtBlankLines() {
		assertEquals("<p>a\nb</p>\n<p>c</p>\n<p>d</p>\n", Welnenix.parse("a\nb\n\nc\r\n\r\nd"));
		assertEquals("<p>a</p>\n<p>b</p>\n", Welnenix.parse("a\n\nb\n\n"));
		// A single newline does not split, so the trailing newline stays inside the paragraph.
		assertEquals("<p>a\n</p>\n", Welnenix.parse("a\n"));
		assertEquals("", Welnenix.parse("  \n "));
	}

	@Test
	public void listItemsAndInlineMarkup() {
		assertEquals("<p><ul><li>a</li></ul></p>\n<p><ul><li>b</li></ul></p>\n<p><strong>c</strong> <em>d</em></p>\n",
				Welnenix.parse("* a\n- b\n**c** //d//"));
	}

	@Test
	public void linksEscapeHrefAndTitle() {
		assertEquals("<p><a href=\"a&amp;b&lt;c&gt;&quot;\" title=\"&amp;&lt;&gt;&quot;\">&amp;&lt;&gt;&quot;</a></p>\n",
				Welnenix.parse("[[a&b<c>\"|&<>\"]]"));
	}

	@Test
	public void scriptSchemesLoseHref() {
		// Javascript hrefs lose their href even with spaces or mixed case, while other colon
		// schemes keep it.
		assertEquals("<p><a title=\"t\">t</a><a title=\"t\">t</a><a href=\"/w:x\" title=\"t\">t</a>"
				+ "<a href=\"http:\" title=\"t\">t</a></p>\n",
				Welnenix.parse("[[javascript:x|t]][[ Java Script:x|t]][[/w:x|t]][[http:|t]]"));
	}

	@Test
	public void bodyTextEscapesMarkupButNotQuotes() {
		assertEquals("<p>&amp;&lt;&gt;\"</p>\n", Welnenix.parse("&<>\""));
	}

}
