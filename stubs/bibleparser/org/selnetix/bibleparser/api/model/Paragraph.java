/*
 * Stand-in for the maker's Bible parser library, which no registry serves: a paragraph holds
 * either text (headings, labels) or verses.
 */
package org.selnetix.bibleparser.api.model;

import java.util.List;

public class Paragraph {
    private final Style style;
    private final String text;
    private final List<Verse> verses;

    public Paragraph(Style style, String text, List<Verse> verses) {
        this.style = style;
        this.text = text;
        this.verses = verses;
    }

    public Style getStyle() {
        return style;
    }

    public String getText() {
        return text;
    }

    public List<Verse> getVerses() {
        return verses;
    }
}
