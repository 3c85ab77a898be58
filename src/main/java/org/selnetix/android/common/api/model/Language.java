/*
 * Lists the content languages, each tied to a short tag string, and looks a language up by that
 * tag.
 */
package org.selnetix.android.common.api.model;

import java.util.Arrays;
import java.util.Objects;

/**
 * Supported content languages with their language tags
 */
public enum Language {
    TIBETAN("bo"),
    ENGLISH("en"),
    CHINESE("zh"),
    NEPALI("ne"),
    DZONGKHA("dz");

    private final String tag;

    Language(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Compares tags with Objects.equals, so a null tag matches nothing rather than failing there;
     * any unmatched tag makes get() throw NoSuchElementException.
     */
    public static Language findByTag(String tag) {
        return Arrays.stream(Language.values())
                .filter(language -> Objects.equals(language.tag, tag))
                .findFirst()
                .get();
    }
}
