/*
 * Room entity for one row of the keyvalue settings table: a non-null string keyid as primary key
 * and a nullable string value.
 */
package org.selnetix.android.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class KeyValue {
    @PrimaryKey
    @NonNull
    public final String keyid;

    @ColumnInfo
    public String value;

    public KeyValue(@NonNull String keyid, String value) {
        this.keyid = keyid;
        this.value = value;
    }
}
