/*
 * Room DAO for the keyvalue settings table. Updates and deletes match whole rows by keyid;
 * loadByKey returns just the value column, or null when no row matches, and deleteAll empties the
 * table.
 */
package org.selnetix.android.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface KeyValueDao {
    @Insert
    void insert(KeyValue key);

    @Insert
    void insertAll(KeyValue... keyValues);

    @Query("SELECT value FROM keyvalue WHERE keyid = :keyid")
    String loadByKey(String keyid);

    @Delete
    void delete(KeyValue key);

    @Update
    void update(KeyValue keyValue);

    @Update
    void updateKeyValues(KeyValue... keyValues);

    @Query("DELETE FROM keyvalue")
    void deleteAll();

    @Query("SELECT * FROM keyvalue")
    List<KeyValue> getAll();
}
