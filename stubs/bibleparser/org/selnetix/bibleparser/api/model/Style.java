/*
 * Stand-in for the maker's Bible parser library, which no registry serves: the paragraph styles
 * of a chapter file (the style attribute of <para>, in upper case).
 */
package org.selnetix.bibleparser.api.model;

public enum Style {
    /** chapter label */
    CL,
    /** section heading */
    S,
    /** major section heading */
    S1,
    /** descriptive title */
    D,
    /** acrostic heading */
    QA,
    /** blank line */
    B,
    /** paragraph of verses */
    P
}
