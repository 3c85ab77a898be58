/*
 * Stores one string per language in fields named after the Language tags; there are no setters,
 * each getter returns its field as is, and unset fields read as null.
 */
package org.selnetix.android.common.api.model;

/**
 * Holds text per language
 */
public class LanguageBlock {
    private String bo;
    private String dz;
    private String en;
    private String ne;
    private String zh;

    public String getBo() {
        return bo;
    }

    public String getEn() {
        return en;
    }

    public String getZh() {
        return zh;
    }

    public String getNe() {
        return ne;
    }

    public String getDz() {
        return dz;
    }
}
