/*
 * Holds one catechism item that Gson fills from a JSON object whose keys are numbered labels.
 */
package org.selnetix.android.managers;

import com.google.gson.annotations.SerializedName;

public class CatechismEntry {

    /**
     * Gson matches each exact quoted key, and a key absent from the JSON leaves its field null.
     */
    @SerializedName("1 Question")
    public String question;
    @SerializedName("2 Answer")
    public String answer;
    @SerializedName("3 Scripture reference")
    public String reference;
    @SerializedName("4 Comment")
    public String comment;
    @SerializedName("5 Prayer")
    public String prayer;


}
