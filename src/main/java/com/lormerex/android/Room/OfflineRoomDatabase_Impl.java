/*
 * Builds and opens the on-device SQLite database holding the offline lesson table through the Room
 * library. createOpenHelper gives a RoomOpenHelper delegate at schema version 1 that creates,
 * drops, validates and opens the schema, and passes the resulting callback to the configured
 * SQLite open helper factory. onOpen stores the open database in mDatabase and starts invalidation
 * tracking, which createInvalidationTracker limits to offline_lesson_table. clearAllTables empties
 * that table in a transaction, then checkpoints and vacuums the file. offlineLessonDao lazily
 * builds one shared DAO instance under a lock.
 */
package com.lormerex.android.Room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class OfflineRoomDatabase_Impl extends OfflineRoomDatabase {
    /**
     * Cached DAO, volatile so that the unlocked null check in offlineLessonDao sees an instance
     * that another thread has fully published.
     */
    private volatile OfflineDao _offlineDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version; the two hash strings passed after the delegate are compared
        // by RoomOpenHelper with the hash stored in room_master_table to decide whether the
        // database on disk matches this schema.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Columns, types and nullability here must agree exactly with onValidateSchema or
                // every open fails validation: INTEGER columns are NOT NULL, TEXT columns allow
                // null, and LESSONID is the only primary key. IF NOT EXISTS makes a rerun
                // harmless.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `offline_lesson_table` (`LESSONID` INTEGER NOT NULL, `EXTENDED_DATA_PROGRESS` INTEGER NOT NULL, `EXTENDED_DATA_CACHE_LESSON_PATH` TEXT, `EXTENDED_DATA_CONTENT_URL` TEXT, `SIMULATION_FILE` TEXT, `ISSTANDALONE` INTEGER NOT NULL, `ISDESIGNMODE` INTEGER NOT NULL, `LESSONEDIT` INTEGER NOT NULL, `ISTUTORIAL` INTEGER NOT NULL, `PROTOTYPEURL` TEXT, `CONTENTURL` TEXT, `CONTENTID` INTEGER NOT NULL, `CONTENTNAME` TEXT, `CONTENTCATEGORYID` INTEGER NOT NULL, `CREATEMODE` INTEGER NOT NULL, `SCENEURL` TEXT, `COURSEID` INTEGER NOT NULL, `LESSONNAME` TEXT, `LESSONCATEGORYID` INTEGER NOT NULL, `AUTHORNAME` TEXT, `INSTITUTIONID` INTEGER NOT NULL, `USERID` INTEGER NOT NULL, `USERGUID` TEXT, `ROOMCODE` TEXT, `ISORGANIZER` INTEGER NOT NULL, `COLORCODE` TEXT, `USERNAME` TEXT, `LEVEL` INTEGER NOT NULL, `CURRICULUMID` INTEGER NOT NULL, `INJECTION_ENABLED` INTEGER NOT NULL, `AR_ENABLED` INTEGER NOT NULL, `STEREO_ENABLED` INTEGER NOT NULL, `VRORBIT_ENABLED` INTEGER NOT NULL, `ORBIT_ENABLED` INTEGER NOT NULL, `ORIENTATION_LOCKMODE` INTEGER NOT NULL, `INJECTION_FILE` TEXT, `TITLE` TEXT, `DESCRIPTION` TEXT, `LOCAL_FONT400` TEXT, `LOCAL_FONT500` TEXT, `PIC` TEXT, PRIMARY KEY(`LESSONID`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Keeps a single row keyed 42 that holds the identity hash; INSERT OR REPLACE
                // overwrites it instead of adding a second row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'dd315d0bea36b0220b74ba299afcad4d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // After the table is dropped, each registered callback is told through
                // onDestructiveMigration; a null mCallbacks means none were registered and nothing
                // is notified.
                _db.execSQL("DROP TABLE IF EXISTS `offline_lesson_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Forwards creation of a fresh database to each registered callback, in
                // registration order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set before the invalidation tracker is initialised and before
                // callbacks run, so anything they trigger already sees the open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops Room's full-text-search sync triggers before a migration runs, so they
                // cannot fire against tables that are only partly migrated.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Builds the expected table description: each Column gives name, type affinity,
                // not-null flag and primary-key position, which is 1 only for LESSONID and 0 for
                // the rest. The capacity of 41 equals the number of columns put below.
                final HashMap<String, TableInfo.Column> _columnsOfflineLessonTable = new HashMap<String, TableInfo.Column>(41);
                _columnsOfflineLessonTable.put("LESSONID", new TableInfo.Column("LESSONID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("EXTENDED_DATA_PROGRESS", new TableInfo.Column("EXTENDED_DATA_PROGRESS", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("EXTENDED_DATA_CACHE_LESSON_PATH", new TableInfo.Column("EXTENDED_DATA_CACHE_LESSON_PATH", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("EXTENDED_DATA_CONTENT_URL", new TableInfo.Column("EXTENDED_DATA_CONTENT_URL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("SIMULATION_FILE", new TableInfo.Column("SIMULATION_FILE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ISSTANDALONE", new TableInfo.Column("ISSTANDALONE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ISDESIGNMODE", new TableInfo.Column("ISDESIGNMODE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("LESSONEDIT", new TableInfo.Column("LESSONEDIT", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ISTUTORIAL", new TableInfo.Column("ISTUTORIAL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("PROTOTYPEURL", new TableInfo.Column("PROTOTYPEURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("CONTENTURL", new TableInfo.Column("CONTENTURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("CONTENTID", new TableInfo.Column("CONTENTID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("CONTENTNAME", new TableInfo.Column("CONTENTNAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("CONTENTCATEGORYID", new TableInfo.Column("CONTENTCATEGORYID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("CREATEMODE", new TableInfo.Column("CREATEMODE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("SCENEURL", new TableInfo.Column("SCENEURL", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("COURSEID", new TableInfo.Column("COURSEID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("LESSONNAME", new TableInfo.Column("LESSONNAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("LESSONCATEGORYID", new TableInfo.Column("LESSONCATEGORYID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("AUTHORNAME", new TableInfo.Column("AUTHORNAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("INSTITUTIONID", new TableInfo.Column("INSTITUTIONID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("USERID", new TableInfo.Column("USERID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("USERGUID", new TableInfo.Column("USERGUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ROOMCODE", new TableInfo.Column("ROOMCODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ISORGANIZER", new TableInfo.Column("ISORGANIZER", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("COLORCODE", new TableInfo.Column("COLORCODE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("USERNAME", new TableInfo.Column("USERNAME", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("LEVEL", new TableInfo.Column("LEVEL", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("CURRICULUMID", new TableInfo.Column("CURRICULUMID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("INJECTION_ENABLED", new TableInfo.Column("INJECTION_ENABLED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("AR_ENABLED", new TableInfo.Column("AR_ENABLED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("STEREO_ENABLED", new TableInfo.Column("STEREO_ENABLED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("VRORBIT_ENABLED", new TableInfo.Column("VRORBIT_ENABLED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ORBIT_ENABLED", new TableInfo.Column("ORBIT_ENABLED", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("ORIENTATION_LOCKMODE", new TableInfo.Column("ORIENTATION_LOCKMODE", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("INJECTION_FILE", new TableInfo.Column("INJECTION_FILE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("TITLE", new TableInfo.Column("TITLE", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("DESCRIPTION", new TableInfo.Column("DESCRIPTION", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("LOCAL_FONT400", new TableInfo.Column("LOCAL_FONT400", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("LOCAL_FONT500", new TableInfo.Column("LOCAL_FONT500", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsOfflineLessonTable.put("PIC", new TableInfo.Column("PIC", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The table declares no foreign keys and no indices, so both expected sets stay
                // empty.
                final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineLessonTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesOfflineLessonTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoOfflineLessonTable = new TableInfo("offline_lesson_table", _columnsOfflineLessonTable, _foreignKeysOfflineLessonTable, _indicesOfflineLessonTable);
                // Reads the live table description from the database; if any column, type,
                // nullability or key differs, the result is false and carries both descriptions so
                // the error text shows expected versus found.
                final TableInfo _existingOfflineLessonTable = TableInfo.read(_db, "offline_lesson_table");
                if (!_infoOfflineLessonTable.equals(_existingOfflineLessonTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "offline_lesson_table(com.lormerex.android.Room.OfflineLesson).\n"
                            + " Expected:\n" + _infoOfflineLessonTable + "\n"
                            + " Found:\n" + _existingOfflineLessonTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "dd315d0bea36b0220b74ba299afcad4d", "c63ef12fcb7aabcd7b7b7639a4cea617");
        // Wraps the callback in a configuration carrying the context and database name, so the
        // factory picks the concrete helper while the lifecycle hooks above still run on create,
        // open and upgrade.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no full-text-search shadow tables and no views, so both maps are empty and
        // only offline_lesson_table is observed for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "offline_lesson_table");
    }

    @Override
    public void clearAllTables() {
        // Refuses to run on the main thread, because the delete, checkpoint and VACUUM all block
        // on disk work.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction so it commits as one step; if execSQL throws,
            // setTransactionSuccessful is skipped and the delete is rolled back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `offline_lesson_table`");
            super.setTransactionSuccessful();
        } finally {
            // This cleanup runs even after a failure: the transaction is ended first, then a full
            // WAL checkpoint writes the log back into the main database file.
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open, for example when this method is called from within another
            // transaction; otherwise it shrinks the file.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public OfflineDao offlineLessonDao() {
        // Double-checked locking: once the DAO exists the fast path skips the lock, and the second
        // check inside synchronized stops two threads that both saw null from building two DAOs.
        if (_offlineDao != null) {
            return _offlineDao;
        } else {
            synchronized(this) {
                if(_offlineDao == null) {
                    _offlineDao = new OfflineDao_Impl(this);
                }
                return _offlineDao;
            }
        }
    }
}
