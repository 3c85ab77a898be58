package org.selnetix.android.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One study card per catechism entry. The id is the entry's zero-based index; box 0 is new, 1 to
 * repeat and 2 learnt.
 */
@Entity
public class Card {
    @PrimaryKey
    public final int id;

    public int box;

    public Card(int id, int box) {
        this.id = id;
        this.box = box;
    }
}
