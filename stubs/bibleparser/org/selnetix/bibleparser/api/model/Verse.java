/*
 * Stand-in for the maker's Bible parser library, which no registry serves: one numbered verse.
 */
package org.selnetix.bibleparser.api.model;

public class Verse {
    private final int verseNumber;
    private final String text;

    public Verse(int verseNumber, String text) {
        this.verseNumber = verseNumber;
        this.text = text;
    }

    public int getVerseNumber() {
        return verseNumber;
    }

    /**
     * The verse's content as the file holds it, a CDATA wrapper included.
     */
    public String getText() {
        return text;
    }
}
