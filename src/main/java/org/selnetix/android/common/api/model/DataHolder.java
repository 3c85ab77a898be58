/*
 * Pairs a file reference string with an ordered list of content parts, and can flatten those parts
 * into one string.
 */
package org.selnetix.android.common.api.model;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Model class holding a file reference and its content parts
 */
public class DataHolder {
    private String file;
    private List<ContentHolder> content;

    public DataHolder(String file, List<ContentHolder> content) {
        this.file = file;
        this.content = content;
    }

    public String getFile() {
        return file;
    }

    public List<ContentHolder> getContent() {
        return content;
    }

    /**
     * Joins the text of every part in list order with no separator, so parts "a" and "b" give
     * "ab", and an empty list gives an empty string.
     */
    @Override
    public String toString() {
        return content.stream()
                .map(ContentHolder::getText)
                .collect(Collectors.joining());
    }
}
