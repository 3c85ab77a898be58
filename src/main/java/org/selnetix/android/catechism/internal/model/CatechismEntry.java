/*
 * Data holder for one catechism entry, keeping its question, answer, scripture, comment and prayer
 * as separate DataHolder parts; nothing in the class assigns them, and each getter returns its
 * field unchanged.
 */
package org.selnetix.android.catechism.internal.model;

import org.selnetix.android.common.api.model.DataHolder;

/**
 * Model class for a single catechism entry
 */
public class CatechismEntry {
    private DataHolder question;
    private DataHolder answer;
    private DataHolder scripture;
    private DataHolder comment;
    private DataHolder prayer;

    public DataHolder getQuestion() {
        return question;
    }

    public DataHolder getAnswer() {
        return answer;
    }

    public DataHolder getScripture() {
        return scripture;
    }

    public DataHolder getComment() {
        return comment;
    }

    public DataHolder getPrayer() {
        return prayer;
    }
}
