/*
 * Implements KeyValueDao on a RoomDatabase. The constructor builds one adapter per write kind,
 * each holding its SQL and binding a KeyValue's fields to the placeholders. The write methods run
 * these adapters inside a transaction that commits only if setTransactionSuccessful is reached
 * before endTransaction. The two reads acquire a pooled RoomSQLiteQuery, bind arguments, map the
 * cursor, and close and release both in finally blocks.
 */
package org.selnetix.android.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KeyValueDao_Impl implements KeyValueDao {
  /**
   * Database through which all statements and transactions run, supplied by the constructor's
   * caller.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<KeyValue> __insertionAdapterOfKeyValue;

  private final EntityDeletionOrUpdateAdapter<KeyValue> __deletionAdapterOfKeyValue;

  private final EntityDeletionOrUpdateAdapter<KeyValue> __updateAdapterOfKeyValue;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public KeyValueDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfKeyValue = new EntityInsertionAdapter<KeyValue>(__db) {
      @Override
      protected String createQuery() {
        // With OR ABORT, a keyid that is already present raises a constraint error, so the insert
        // fails instead of replacing the row.
        return "INSERT OR ABORT INTO `KeyValue` (`keyid`,`value`) VALUES (?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final KeyValue entity) {
        // Placeholders are 1-based; null fields are bound as SQL NULL rather than skipped.
        if (entity.keyid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.keyid);
        }
        if (entity.value == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.value);
        }
      }
    };
    this.__deletionAdapterOfKeyValue = new EntityDeletionOrUpdateAdapter<KeyValue>(__db) {
      @Override
      protected String createQuery() {
        // Rows are matched on the primary key only; the value field is ignored.
        return "DELETE FROM `KeyValue` WHERE `keyid` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final KeyValue entity) {
        if (entity.keyid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.keyid);
        }
      }
    };
    this.__updateAdapterOfKeyValue = new EntityDeletionOrUpdateAdapter<KeyValue>(__db) {
      @Override
      protected String createQuery() {
        // Both SET and WHERE use the entity's keyid (placeholders 1 and 3), so the row with that
        // key gets the new value and keeps its key.
        return "UPDATE OR ABORT `KeyValue` SET `keyid` = ?,`value` = ? WHERE `keyid` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final KeyValue entity) {
        if (entity.keyid == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.keyid);
        }
        if (entity.value == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.value);
        }
        if (entity.keyid == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.keyid);
        }
      }
    };
    // Shared statement for deleteAll, obtained with acquire and handed back with release for
    // reuse.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM keyvalue";
        return _query;
      }
    };
  }

  @Override
  public void insert(final KeyValue key) {
    __db.assertNotSuspendingTransaction();
    // A failing statement throws before setTransactionSuccessful, so endTransaction rolls the
    // transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfKeyValue.insert(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final KeyValue... keyValues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction, so one duplicate key aborts the batch and none of the
      // earlier inserts remain.
      __insertionAdapterOfKeyValue.insert(keyValues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final KeyValue key) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A key with no row deletes nothing and raises no error.
      __deletionAdapterOfKeyValue.handle(key);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final KeyValue keyValue) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfKeyValue.handle(keyValue);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateKeyValues(final KeyValue... keyValues) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per entity, all inside this single transaction.
      __updateAdapterOfKeyValue.handleMultiple(keyValues);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction and released in the outer finally, so it
    // returns to the pool even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<KeyValue> getAll() {
    final String _sql = "SELECT * FROM keyvalue";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per call; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfKeyid = CursorUtil.getColumnIndexOrThrow(_cursor, "keyid");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      // Presized to the row count; an empty table returns an empty list, not null.
      final List<KeyValue> _result = new ArrayList<KeyValue>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final KeyValue _item;
        final String _tmpKeyid;
        if (_cursor.isNull(_cursorIndexOfKeyid)) {
          _tmpKeyid = null;
        } else {
          _tmpKeyid = _cursor.getString(_cursorIndexOfKeyid);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        _item = new KeyValue(_tmpKeyid,_tmpValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public String loadByKey(final String keyid) {
    final String _sql = "SELECT value FROM keyvalue WHERE keyid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The query has one placeholder; a null key is bound as NULL, which SQL's = never matches, so
    // the result is null.
    if (keyid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      // Only the first row is read, and keyid being the primary key allows at most one. A null
      // result means either no row or a NULL value, and callers cannot tell which.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getString(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because both columns are plain strings.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
