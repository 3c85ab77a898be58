/*
 * Room queries over the Card table, where the box column puts each card in one of three piles:
 * add, change and remove cards, load one by id, list or count a pile, or empty the table.
 */
package org.selnetix.android.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Box 0 holds new cards, 1 cards to repeat and 2 learnt cards.
 */
@Dao
public interface CardDao {
    @Insert
    void insert(Card card);

    @Update
    void update(Card card);

    @Delete
    void delete(Card card);

    @Query("DELETE FROM card")
    void deleteAll();

    @Query("SELECT * FROM card WHERE id = :id")
    Card loadById(int id);

    /**
     * Returns 0 or 1, since id is the primary key of Card.
     */
    @Query("SELECT COUNT(*) FROM card WHERE id = :id")
    int getCardCountById(int id);

    @Query("SELECT * FROM card WHERE box = :box ORDER BY id")
    List<Card> loadAllByBox(int box);

    /**
     * The new cards in question order: the study queue.
     */
    @Query("SELECT * FROM card WHERE box = 0 ORDER BY id")
    List<Card> loadCurrentCards();

    /**
     * Unlike loadAllByBox and loadCurrentCards, this query has no ORDER BY, so the row order is
     * left to SQLite.
     */
    @Query("SELECT * FROM card WHERE box = 1")
    List<Card> loadRepetitionCards();

    @Query("SELECT COUNT(*) FROM card WHERE box = 0")
    int getCurrentNewCardCount();

    @Query("SELECT COUNT(*) FROM card WHERE box = 1")
    int getRepetitionCardCount();

    @Query("SELECT COUNT(*) FROM card WHERE box = 2")
    int getLearnedCardCount();
}
