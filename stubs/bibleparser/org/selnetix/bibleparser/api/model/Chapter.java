/*
 * Stand-in for the maker's Bible parser library, which no registry serves: one parsed chapter.
 */
package org.selnetix.bibleparser.api.model;

import java.util.List;

public class Chapter {
    private final String bookTitle;
    private final int chapterNumber;
    private final List<Paragraph> paragraphs;

    public Chapter(String bookTitle, int chapterNumber, List<Paragraph> paragraphs) {
        this.bookTitle = bookTitle;
        this.chapterNumber = chapterNumber;
        this.paragraphs = paragraphs;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public int getChapterNumber() {
        return chapterNumber;
    }

    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }
}
