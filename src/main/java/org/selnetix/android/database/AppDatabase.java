package org.selnetix.android.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Room database. Built once; all queries run on databaseWriteExecutor, one at a time
 * and in the order they were handed in.
 */
@Database(entities = {KeyValue.class, Card.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    public static final ExecutorService databaseWriteExecutor = Executors.newSingleThreadExecutor();

    private static volatile AppDatabase INSTANCE;

    public abstract KeyValueDao keyValueDao();

    public abstract CardDao cardDao();

    public static AppDatabase getDatabase(Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "catechism_database").build();
                }
            }
        }
        return INSTANCE;
    }
}
