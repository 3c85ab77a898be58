package org.selnetix.android.common.api.model;

/**
 * Model class holding one text part of a DataHolder
 */
public class ContentHolder {
    private String text;

    public String getText() {
        return text;
    }
}
