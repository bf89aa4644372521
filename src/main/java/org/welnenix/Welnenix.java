/*
 * Converts a small wiki-style markup into XHTML fragments. parseParagraphs loads the text into
 * chars and resets the cursor pos, which every private method reads and advances. parseParagraph
 * chooses between a list item and a plain paragraph, then hands parseContent a Check that says
 * where that block ends. parseContent renders emphasis, strong text and footnotes by calling
 * itself with a Check for the closing mark, renders links directly, and escapes every other
 * character. Footnotes build up in footNotes across calls until clearFootNotes runs.
 */
package org.welnenix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Welnenix implements IWelnenix {

	/**
	 * Rebuilt by each parseParagraphs call, and holds only non-empty paragraphs.
	 */
	private ArrayList<String> paragraphs;

	/**
	 * Footnotes in the order their parsing finished; parseParagraphs does not reset it, so a
	 * second call appends to the first call's notes.
	 */
	private List<IFootNote> footNotes;

	private IFootNoteFactory footNoteFactory;

	private char[] chars;

	/**
	 * Index of the next unread character in chars, shared by every parse method and Check.
	 */
	private int pos;

	public Welnenix(IFootNoteFactory footNoteFactory) {
		// Creates the footnote list so getFootNotes works before any parsing.
		this.clearFootNotes();
		this.footNoteFactory = footNoteFactory;
	}

	/**
	 * Wraps each paragraph in a p element, then, only when footnotes exist, adds one ol with an li
	 * per note. For "a\n\nb" it returns two p lines and no list.
	 */
	public static String parse(String source) {
		Welnenix welnenix = new Welnenix(new SimpleFootNoteFactory());
		StringBuffer xhtml = new StringBuffer();
		for (String paragraph : welnenix.parseParagraphs(source)) {
			xhtml.append("<p>" + paragraph + "</p>\n");
		}
		IFootNote[] footNotes = welnenix.getFootNotes();
		if (footNotes.length != 0) {
			xhtml.append("<ol>\n");
			for (IFootNote footNote : footNotes) {
				xhtml.append("<li>" + footNote.getContent() + "</li>\n");
			}
			xhtml.append("</ol>\n");
		}
		return xhtml.toString();
	}

	@Override
	public String[] parseParagraphs(String text) {
		paragraphs = new ArrayList<String>();
		this.chars = text.toCharArray();
		this.pos = 0;
		// Each call consumes input, so the loop ends; a paragraph of whitespace alone is empty and
		// is left out.
		while (pos < chars.length) {
			String p = parseParagraph();
			if (p.length() != 0) {
				paragraphs.add(p);
			}
		}
		return paragraphs.toArray(new String[paragraphs.size()]);
	}

	@Override
	public void clearFootNotes() {
		this.footNotes = new ArrayList<IFootNote>();
	}

	@Override
	public IFootNote[] getFootNotes() {
		return footNotes.toArray(new IFootNote[footNotes.size()]);
	}

	/**
	 * Stops at the end of input as well as at the first non-whitespace character.
	 */
	private void skipWhitespaces() {
		while (pos < chars.length && Character.isWhitespace(chars[pos])) {
			pos++;
		}
	}

	/**
	 * Characters that start a list item when a space follows them.
	 */
	private final String LIST_MARKS = "*-";

	/**
	 * The character that ended the block is not consumed here; the next call's skipWhitespaces
	 * eats it. Input of whitespace alone yields an empty string.
	 */
	private String parseParagraph() {
		StringBuffer out = new StringBuffer();
		skipWhitespaces();
		if (pos < chars.length) {
			// The space is required, so a paragraph starting with "**" is bold text, not a list.
			// Each item becomes its own ul: "* a\n* b" gives two paragraphs, each a one-item list.
			if (this.LIST_MARKS.indexOf(this.chars[pos]) >= 0 && pos + 1 < this.chars.length && this.chars[pos + 1] == ' ') {
				out.append("<ul><li>");
				pos += 2;
				this.parseContent(out, new Check() {
					public boolean check() {
						// Only a line feed ends the item; a carriage return before it is copied
						// into the item text.
						if (chars[pos] == '\n') {
							return true;
						}
						return false;
					}
				});
				out.append("</li></ul>");
			} else {
				this.parseContent(out, new Check() {
					public boolean check() {
						// "\r\n\r\n" or "\n\n"
						if (chars[pos] == '\r') {
							// Each lookahead is bounds-tested first, so a lone line break at the
							// very end of input is copied into the paragraph.
							if (pos + 3 < chars.length && chars[pos + 1] == '\n' && chars[pos + 2] == '\r' && chars[pos + 3] == '\n') {
								return true;
							}
						} else if (chars[pos] == '\n') {
							if (pos + 1 < chars.length && chars[pos + 1] == '\n') {
								return true;
							}
						}
						return false;
					}
				});
			}
		}
		return out.toString();
	}

	/**
	 * endCheck runs before each character, so it always sees pos on an existing character. A
	 * nested call checks only its own closing mark, so emphasis or strong text continues past a
	 * blank line until its pair is found.
	 */
	private void parseContent(StringBuffer out, Check endCheck) {
		while (pos < chars.length && !endCheck.check()) {
			char c = chars[pos];
			if (c == '/') {
				if (pos + 1 < chars.length && chars[pos + 1] == '/') {
					out.append("<em>");
					pos += 2;
					parseContent(out, new Check() {
						public boolean check() {
							if (chars[pos] == '/' && pos + 1 < chars.length && chars[pos + 1] == '/') {
								return true;
							}
							return false;
						}
					});
					out.append("</em>");
					// Steps over the closing pair that stopped the inner call.
					pos += 2;
				} else {
					copy(out, c);
				}
			} else if (c == '*') {
				if (pos + 1 < chars.length && chars[pos + 1] == '*') {
					out.append("<strong>");
					pos += 2;
					parseContent(out, new Check() {
						public boolean check() {
							if (chars[pos] == '*' && pos + 1 < chars.length && chars[pos + 1] == '*') {
								return true;
							}
							return false;
						}
					});
					out.append("</strong>");
					pos += 2;
				} else {
					copy(out, c);
				}
			} else if (c == '[') {
				if (pos + 1 < chars.length && chars[pos + 1] == '[') {
					// Three brackets open a footnote, two open a link.
					if (pos + 2 < chars.length && chars[pos + 2] == '[') {
						pos += 3;
						// footnote
						final IFootNote footNote = footNoteFactory.createFootNote();
						String footNoteId = footNote.getIdentifier();
						out.append("<sup id=\"ref-footnote_");
						out.append(footNoteId);
						out.append("\"><a href=\"#footnote_");
						out.append(footNoteId);
						out.append("\">");
						out.append(footNoteId);
						out.append("</a></sup>");
						StringBuffer footNoteBuffer = new StringBuffer();
						footNoteBuffer.append("<div id=\"footnote_");
						footNoteBuffer.append(footNoteId);
						footNoteBuffer.append("\"><a href=\"#ref-footnote_");
						footNoteBuffer.append(footNoteId);
						footNoteBuffer.append("\">");
						footNoteBuffer.append(footNoteId);
						footNoteBuffer.append("</a> ");
						// Note text follows the same rules into its own buffer, so a note nested
						// inside a note is created second but added to footNotes first.
						this.parseContent(footNoteBuffer, new Check() {
							public boolean check() {
								if (chars[pos] == ']' && pos + 1 < chars.length && chars[pos + 1] == ']' && pos + 2 < chars.length && chars[pos + 2] == ']') {
									return true;
								}
								return false;
							}
						});
						pos += 3;
						footNoteBuffer.append("</div>");
						footNote.setContent(footNoteBuffer.toString());
						footNotes.add(footNote);
					} else {
						pos += 2;
						// link
						StringBuffer url = new StringBuffer();
						StringBuffer value = new StringBuffer();
						// The URL is everything before the first '|'.
						while (pos < chars.length && chars[pos] != '|') {
							url.append(chars[pos]);
							pos++;
						}
						pos++;
						while (pos < chars.length) {
							if (chars[pos] == ']') {
								if (pos + 1 < chars.length && chars[pos + 1] == ']') {
									break;
								}
							}
							value.append(chars[pos]);
							pos++;
						}
						pos += 2;
						out.append("<a ");
						// A script-running scheme leaves out the href, so the anchor keeps only
						// its title.
						if (!isScriptUrl(url)) {
							out.append("href=\"");
							out.append(escape(url));
							out.append("\" ");
						}
						out.append("title=\"");
						out.append(escape(value));
						out.append("\">");
						out.append(escape(value));
						out.append("</a>");
					}
				} else {
					copy(out, c);
				}
			} else {
				// normal
				copy(out, c);
			}
		}
	}

	/**
	 * Returns true when pos sits on the mark that ends the current run; parseContent calls it only
	 * while pos is inside chars.
	 */
	private interface Check {

		public boolean check();

	}

	// Tells whether the URL uses a scheme that runs script when followed.
	private static boolean isScriptUrl(CharSequence url) {
		StringBuilder scheme = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char ch = url.charAt(i);
			// The scheme is everything before the first ':'. A '/', '?' or '#' seen first means
			// there is none, and characters at or below space are dropped, so "java script:" still
			// reads as javascript.
			if (ch == ':') {
				String s = scheme.toString().toLowerCase(Locale.ROOT);
				return s.equals("javascript") || s.equals("vbscript") || s.equals("data");
			}
			if (ch == '/' || ch == '?' || ch == '#') {
				return false;
			}
			if (ch > ' ') {
				scheme.append(ch);
			}
		}
		return false;
	}

	// Escapes markup characters, including quotes, for use in text and attribute values.
	private static String escape(CharSequence s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
				case '&':
					b.append("&amp;");
					break;
				case '<':
					b.append("&lt;");
					break;
				case '>':
					b.append("&gt;");
					break;
				case '"':
					b.append("&quot;");
					break;
				default:
					b.append(ch);
					break;
			}
		}
		return b.toString();
	}

	/**
	 * Escapes the same characters as escape except the double quote, then advances pos past c.
	 */
	private void copy(StringBuffer out, char c) {
		switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			default:
				out.append(c);
				break;
		}
		pos++;
	}

}
