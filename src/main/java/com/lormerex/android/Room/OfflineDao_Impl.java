/*
 * Saves, deletes and reads offline lesson records in the offline_lesson_table of a Room database,
 * mapping each OfflineLesson to 41 columns and back. Writes go through three statement holders
 * built once in the constructor: an insert-or-replace adapter, a delete-by-LESSONID adapter and a
 * shared delete-all statement. Each write opens, commits and ends its own transaction on the
 * database passed in. Reads open a cursor, look up every column index by name, and rebuild lessons
 * field by field, turning 0/1 integers into booleans and SQL NULL into Java null. getLessons hands
 * back LiveData that re-runs its query whenever the table changes, while getLesson and
 * isDownloaded query once, synchronously, on the calling thread.
 */
package com.lormerex.android.Room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements OfflineDao over a single RoomDatabase; every field is final and set in the
 * constructor, so one instance can be shared by all callers of that database.
 */
public final class OfflineDao_Impl implements OfflineDao {
  /**
   * The database every method checks against, opens transactions on and queries; the three
   * statement holders are built on this same instance, so their writes join the transactions
   * opened here.
   */
  private final RoomDatabase __db;

  /**
   * Holds the insert statement; because it uses INSERT OR REPLACE, a row that clashes with an
   * existing row on a primary-key or unique constraint replaces it instead of raising an error, so
   * setLesson also works as an update.
   */
  private final EntityInsertionAdapter<OfflineLesson> __insertionAdapterOfOfflineLesson;

  /**
   * Holds the delete statement; it matches on LESSONID alone, so only the id of the lesson passed
   * in matters.
   */
  private final EntityDeletionOrUpdateAdapter<OfflineLesson> __deletionAdapterOfOfflineLesson;

  /**
   * Holds the statement that empties the table; deleteAll acquires and releases it around each use
   * so the same compiled statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * The anonymous subclasses below only supply SQL text and binding; the Room base classes obtain
   * and reuse the actual statements from __db when the DAO methods call them.
   */
  public OfflineDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineLesson = new EntityInsertionAdapter<OfflineLesson>(__db) {
      @Override
      public String createQuery() {
        // The column order here sets the placeholder numbers bind must use: LESSONID is ?1,
        // EXTENDED_DATA_PROGRESS ?2 and so on up to PIC at ?41, which is why bind ends at index
        // 41. Adding or moving a column means changing this list, the count of question marks and
        // bind together, or values land in the wrong columns.
        return "INSERT OR REPLACE INTO `offline_lesson_table` (`LESSONID`,`EXTENDED_DATA_PROGRESS`,`EXTENDED_DATA_CACHE_LESSON_PATH`,`EXTENDED_DATA_CONTENT_URL`,`SIMULATION_FILE`,`ISSTANDALONE`,`ISDESIGNMODE`,`LESSONEDIT`,`ISTUTORIAL`,`PROTOTYPEURL`,`CONTENTURL`,`CONTENTID`,`CONTENTNAME`,`CONTENTCATEGORYID`,`CREATEMODE`,`SCENEURL`,`COURSEID`,`LESSONNAME`,`LESSONCATEGORYID`,`AUTHORNAME`,`INSTITUTIONID`,`USERID`,`USERGUID`,`ROOMCODE`,`ISORGANIZER`,`COLORCODE`,`USERNAME`,`LEVEL`,`CURRICULUMID`,`INJECTION_ENABLED`,`AR_ENABLED`,`STEREO_ENABLED`,`VRORBIT_ENABLED`,`ORBIT_ENABLED`,`ORIENTATION_LOCKMODE`,`INJECTION_FILE`,`TITLE`,`DESCRIPTION`,`LOCAL_FONT400`,`LOCAL_FONT500`,`PIC`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the 41 placeholders in the column order of createQuery. Each string is checked for
      // null first so a missing value is stored as SQL NULL through bindNull rather than handed to
      // bindString; integer values are bound directly with no null branch.
      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLesson value) {
        // Lesson id goes to ?1, the column the delete statement and both lookups use as the
        // lesson's identity.
        stmt.bindLong(1, value.getLessonId());
        stmt.bindLong(2, value.getDataProgress());
        // A null cache path becomes SQL NULL in column 3; the readers below test isNull before
        // getString, so it comes back as null rather than as some text.
        if (value.getCacheLessonPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCacheLessonPath());
        }
        if (value.getDataContentUrl() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDataContentUrl());
        }
        if (value.getSimulationFile() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSimulationFile());
        }
        // Booleans are stored as integers: true binds 1 and false binds 0. The readers treat any
        // non-zero value as true, so true goes 1 and back to true, and false goes 0 and back to
        // false.
        final int _tmp;
        _tmp = value.isStandAlone() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isDesignMode() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2;
        // getLessonEdit returns a boolean despite its name and is stored the same way as the other
        // flags, in column 8.
        _tmp_2 = value.getLessonEdit() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTutorial() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        // Columns 10 and 11 are two separate URL fields and are both nullable; they are distinct
        // from the EXTENDED_DATA_CONTENT_URL value bound at ?4.
        if (value.getPrototypeUrl() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPrototypeUrl());
        }
        if (value.getContentUrl() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getContentUrl());
        }
        // Content id and category id go to ?12 and ?14 with the content name between them at ?13,
        // following the column list rather than grouping by type.
        stmt.bindLong(12, value.getContentId());
        if (value.getContentName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getContentName());
        }
        stmt.bindLong(14, value.getContentCategoryId());
        // Create mode is stored as a plain integer in column 15 with no conversion.
        stmt.bindLong(15, value.getCreateMode());
        if (value.getSceneUrl() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSceneUrl());
        }
        // Course id at ?17; lesson name and lesson category id follow at ?18 and ?19.
        stmt.bindLong(17, value.getCourseId());
        if (value.getLessonName() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLessonName());
        }
        stmt.bindLong(19, value.getLessonCategoryId());
        if (value.getAuthorName() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getAuthorName());
        }
        // Institution id and user id are bound at ?21 and ?22 as integers; the user GUID that
        // follows is text and may be null.
        stmt.bindLong(21, value.getInstitutionId());
        stmt.bindLong(22, value.getUserId());
        if (value.getUserGuid() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getUserGuid());
        }
        if (value.getRoomCode() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getRoomCode());
        }
        // The organizer flag is stored as 1 or 0 in column 25, between the room code and the
        // colour code.
        final int _tmp_4;
        _tmp_4 = value.isOrganizer() ? 1 : 0;
        stmt.bindLong(25, _tmp_4);
        if (value.getColorCode() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getColorCode());
        }
        if (value.getUserName() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getUserName());
        }
        // Level and curriculum id are plain integers at ?28 and ?29.
        stmt.bindLong(28, value.getLevel());
        stmt.bindLong(29, value.getCurriculumId());
        // Five feature flags occupy ?30 to ?34, each stored as 1 or 0 in the same way as the flags
        // above.
        final int _tmp_5;
        _tmp_5 = value.getInjectionEnabled() ? 1 : 0;
        stmt.bindLong(30, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getArEnabled() ? 1 : 0;
        stmt.bindLong(31, _tmp_6);
        final int _tmp_7;
        _tmp_7 = value.getStereoEnabled() ? 1 : 0;
        stmt.bindLong(32, _tmp_7);
        final int _tmp_8;
        _tmp_8 = value.getVrorbitEnabled() ? 1 : 0;
        stmt.bindLong(33, _tmp_8);
        final int _tmp_9;
        _tmp_9 = value.getOrbitEnabled() ? 1 : 0;
        stmt.bindLong(34, _tmp_9);
        // The orientation value is stored unchanged in ORIENTATION_LOCKMODE; the property and
        // column names differ, so the link between them is only this placeholder position, 35.
        stmt.bindLong(35, value.getOrientation());
        if (value.getInjectionFile() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getInjectionFile());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getTitle());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getDescription());
        }
        if (value.getLocalFont400() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getLocalFont400());
        }
        if (value.getLocalFont500() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getLocalFont500());
        }
        // PIC is the last placeholder, 41; a new column has to be appended both here and in
        // createQuery to keep the numbering aligned.
        if (value.getPic() == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.getPic());
        }
      }
    };
    // Deletes by id only: a lesson object whose other fields differ from the stored row still
    // removes that row, and an id with no row deletes nothing without raising an error.
    this.__deletionAdapterOfOfflineLesson = new EntityDeletionOrUpdateAdapter<OfflineLesson>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `offline_lesson_table` WHERE `LESSONID` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLesson value) {
        // Only the id is bound, to the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.getLessonId());
      }
    };
    // Holds a DELETE with no WHERE clause and no placeholders, so nothing is bound before running
    // it.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM offline_lesson_table";
        return _query;
      }
    };
  }

  /**
   * Inserts or replaces one lesson. The guard call comes first, then the insert runs inside a
   * transaction; if insert throws, setTransactionSuccessful is skipped and endTransaction in
   * finally rolls the write back. Completed writes to this table let the LiveData from getLessons
   * re-run its query.
   */
  @Override
  public void setLesson(final OfflineLesson lesson) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert binds the lesson through bind above and runs the INSERT OR REPLACE statement.
      __insertionAdapterOfOfflineLesson.insert(lesson);
      __db.setTransactionSuccessful();
    } finally {
      // Always reached, so the transaction is closed whether the insert succeeded or failed.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose LESSONID equals the lesson's id, using the same begin, mark-successful,
   * end pattern so a failure leaves the table unchanged.
   */
  @Override
  public void deleteLesson(final OfflineLesson lesson) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted; the count is dropped here, so callers cannot
      // tell whether a row existed.
      __deletionAdapterOfOfflineLesson.handle(lesson);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the whole table inside one transaction, so observers of getLessons see either all rows
   * or none, never part of the table.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts and given back in finally after
    // endTransaction, so it returns to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // An already empty table is not an error; the count of deleted rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns LiveData of every lesson in ascending lessonId order. Room runs the query when the
   * LiveData is observed and again each time offline_lesson_table changes, so writes through
   * setLesson, deleteLesson or deleteAll refresh observers.
   */
  @Override
  public LiveData<List<OfflineLesson>> getLessons() {
    // SQLite matches column names without regard to case, so lessonId here refers to the LESSONID
    // column.
    final String _sql = "SELECT * from offline_lesson_table ORDER BY lessonId ASC";
    // Built with zero arguments and kept for the life of the callable rather than released after
    // each run, because the LiveData may run the query many times.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name array is what the invalidation tracker watches; the false flag means the
    // query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"offline_lesson_table"}, false, new Callable<List<OfflineLesson>>() {
      @Override
      public List<OfflineLesson> call() throws Exception {
        // A new cursor is opened on every run, so each emission reflects the table at that moment.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by name once per run rather than per row; getColumnIndexOrThrow
          // throws if any of the 41 columns is absent, so a table lacking, say, PIC fails the
          // whole read instead of yielding partly filled lessons.
          final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONID");
          final int _cursorIndexOfDataProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENDED_DATA_PROGRESS");
          final int _cursorIndexOfCacheLessonPath = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENDED_DATA_CACHE_LESSON_PATH");
          final int _cursorIndexOfDataContentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENDED_DATA_CONTENT_URL");
          final int _cursorIndexOfSimulationFile = CursorUtil.getColumnIndexOrThrow(_cursor, "SIMULATION_FILE");
          final int _cursorIndexOfIsStandAlone = CursorUtil.getColumnIndexOrThrow(_cursor, "ISSTANDALONE");
          final int _cursorIndexOfIsDesignMode = CursorUtil.getColumnIndexOrThrow(_cursor, "ISDESIGNMODE");
          final int _cursorIndexOfLessonEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONEDIT");
          final int _cursorIndexOfIsTutorial = CursorUtil.getColumnIndexOrThrow(_cursor, "ISTUTORIAL");
          final int _cursorIndexOfPrototypeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PROTOTYPEURL");
          final int _cursorIndexOfContentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTURL");
          final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTID");
          final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTNAME");
          final int _cursorIndexOfContentCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTCATEGORYID");
          final int _cursorIndexOfCreateMode = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATEMODE");
          final int _cursorIndexOfSceneUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "SCENEURL");
          final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "COURSEID");
          final int _cursorIndexOfLessonName = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONNAME");
          final int _cursorIndexOfLessonCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONCATEGORYID");
          final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHORNAME");
          final int _cursorIndexOfInstitutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "INSTITUTIONID");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "USERID");
          final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "USERGUID");
          final int _cursorIndexOfRoomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROOMCODE");
          final int _cursorIndexOfIsOrganizer = CursorUtil.getColumnIndexOrThrow(_cursor, "ISORGANIZER");
          final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "COLORCODE");
          final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "USERNAME");
          final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL");
          final int _cursorIndexOfCurriculumId = CursorUtil.getColumnIndexOrThrow(_cursor, "CURRICULUMID");
          final int _cursorIndexOfInjectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "INJECTION_ENABLED");
          final int _cursorIndexOfArEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "AR_ENABLED");
          final int _cursorIndexOfStereoEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "STEREO_ENABLED");
          final int _cursorIndexOfVrorbitEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "VRORBIT_ENABLED");
          final int _cursorIndexOfOrbitEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ORBIT_ENABLED");
          final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "ORIENTATION_LOCKMODE");
          final int _cursorIndexOfInjectionFile = CursorUtil.getColumnIndexOrThrow(_cursor, "INJECTION_FILE");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
          final int _cursorIndexOfLocalFont400 = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_FONT400");
          final int _cursorIndexOfLocalFont500 = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_FONT500");
          final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "PIC");
          // Sized to the row count; an empty table gives an empty list, never null.
          final List<OfflineLesson> _result = new ArrayList<OfflineLesson>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits every row exactly once in
          // the ORDER BY order.
          while(_cursor.moveToNext()) {
            final OfflineLesson _item;
            final int _tmpLessonId;
            _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
            final int _tmpDataProgress;
            _tmpDataProgress = _cursor.getInt(_cursorIndexOfDataProgress);
            final String _tmpCacheLessonPath;
            // Each nullable text column is tested with isNull first so SQL NULL maps to Java null,
            // matching how bind stored it.
            if (_cursor.isNull(_cursorIndexOfCacheLessonPath)) {
              _tmpCacheLessonPath = null;
            } else {
              _tmpCacheLessonPath = _cursor.getString(_cursorIndexOfCacheLessonPath);
            }
            final String _tmpDataContentUrl;
            if (_cursor.isNull(_cursorIndexOfDataContentUrl)) {
              _tmpDataContentUrl = null;
            } else {
              _tmpDataContentUrl = _cursor.getString(_cursorIndexOfDataContentUrl);
            }
            final String _tmpSimulationFile;
            if (_cursor.isNull(_cursorIndexOfSimulationFile)) {
              _tmpSimulationFile = null;
            } else {
              _tmpSimulationFile = _cursor.getString(_cursorIndexOfSimulationFile);
            }
            // Flag columns are read as integers and compared with zero: 1 gives true, 0 gives
            // false, and any other non-zero number would also give true.
            final boolean _tmpIsStandAlone;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsStandAlone);
            _tmpIsStandAlone = _tmp != 0;
            final boolean _tmpIsDesignMode;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsDesignMode);
            _tmpIsDesignMode = _tmp_1 != 0;
            final boolean _tmpLessonEdit;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfLessonEdit);
            _tmpLessonEdit = _tmp_2 != 0;
            final boolean _tmpIsTutorial;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTutorial);
            _tmpIsTutorial = _tmp_3 != 0;
            final String _tmpPrototypeUrl;
            if (_cursor.isNull(_cursorIndexOfPrototypeUrl)) {
              _tmpPrototypeUrl = null;
            } else {
              _tmpPrototypeUrl = _cursor.getString(_cursorIndexOfPrototypeUrl);
            }
            final String _tmpContentUrl;
            if (_cursor.isNull(_cursorIndexOfContentUrl)) {
              _tmpContentUrl = null;
            } else {
              _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
            }
            // Integer columns are read with getInt and have no null branch, since bind always
            // writes a number into them.
            final int _tmpContentId;
            _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
            final String _tmpContentName;
            if (_cursor.isNull(_cursorIndexOfContentName)) {
              _tmpContentName = null;
            } else {
              _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
            }
            final int _tmpContentCategoryId;
            _tmpContentCategoryId = _cursor.getInt(_cursorIndexOfContentCategoryId);
            final int _tmpCreateMode;
            _tmpCreateMode = _cursor.getInt(_cursorIndexOfCreateMode);
            final String _tmpSceneUrl;
            if (_cursor.isNull(_cursorIndexOfSceneUrl)) {
              _tmpSceneUrl = null;
            } else {
              _tmpSceneUrl = _cursor.getString(_cursorIndexOfSceneUrl);
            }
            final int _tmpCourseId;
            _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
            final String _tmpLessonName;
            if (_cursor.isNull(_cursorIndexOfLessonName)) {
              _tmpLessonName = null;
            } else {
              _tmpLessonName = _cursor.getString(_cursorIndexOfLessonName);
            }
            final int _tmpLessonCategoryId;
            _tmpLessonCategoryId = _cursor.getInt(_cursorIndexOfLessonCategoryId);
            final String _tmpAuthorName;
            if (_cursor.isNull(_cursorIndexOfAuthorName)) {
              _tmpAuthorName = null;
            } else {
              _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
            }
            final int _tmpInstitutionId;
            _tmpInstitutionId = _cursor.getInt(_cursorIndexOfInstitutionId);
            final int _tmpUserId;
            _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
            final String _tmpUserGuid;
            if (_cursor.isNull(_cursorIndexOfUserGuid)) {
              _tmpUserGuid = null;
            } else {
              _tmpUserGuid = _cursor.getString(_cursorIndexOfUserGuid);
            }
            final String _tmpRoomCode;
            if (_cursor.isNull(_cursorIndexOfRoomCode)) {
              _tmpRoomCode = null;
            } else {
              _tmpRoomCode = _cursor.getString(_cursorIndexOfRoomCode);
            }
            // The organizer flag is decoded like the other flags, from column ISORGANIZER.
            final boolean _tmpIsOrganizer;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOrganizer);
            _tmpIsOrganizer = _tmp_4 != 0;
            final String _tmpColorCode;
            if (_cursor.isNull(_cursorIndexOfColorCode)) {
              _tmpColorCode = null;
            } else {
              _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
              _tmpUserName = null;
            } else {
              _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final int _tmpLevel;
            _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
            final int _tmpCurriculumId;
            _tmpCurriculumId = _cursor.getInt(_cursorIndexOfCurriculumId);
            // The five feature flags are decoded in the same order bind stored them.
            final boolean _tmpInjectionEnabled;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfInjectionEnabled);
            _tmpInjectionEnabled = _tmp_5 != 0;
            final boolean _tmpArEnabled;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfArEnabled);
            _tmpArEnabled = _tmp_6 != 0;
            final boolean _tmpStereoEnabled;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfStereoEnabled);
            _tmpStereoEnabled = _tmp_7 != 0;
            final boolean _tmpVrorbitEnabled;
            final int _tmp_8;
            _tmp_8 = _cursor.getInt(_cursorIndexOfVrorbitEnabled);
            _tmpVrorbitEnabled = _tmp_8 != 0;
            final boolean _tmpOrbitEnabled;
            final int _tmp_9;
            _tmp_9 = _cursor.getInt(_cursorIndexOfOrbitEnabled);
            _tmpOrbitEnabled = _tmp_9 != 0;
            // ORIENTATION_LOCKMODE is read back into the orientation value unchanged.
            final int _tmpOrientation;
            _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
            final String _tmpInjectionFile;
            if (_cursor.isNull(_cursorIndexOfInjectionFile)) {
              _tmpInjectionFile = null;
            } else {
              _tmpInjectionFile = _cursor.getString(_cursorIndexOfInjectionFile);
            }
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpLocalFont400;
            if (_cursor.isNull(_cursorIndexOfLocalFont400)) {
              _tmpLocalFont400 = null;
            } else {
              _tmpLocalFont400 = _cursor.getString(_cursorIndexOfLocalFont400);
            }
            final String _tmpLocalFont500;
            if (_cursor.isNull(_cursorIndexOfLocalFont500)) {
              _tmpLocalFont500 = null;
            } else {
              _tmpLocalFont500 = _cursor.getString(_cursorIndexOfLocalFont500);
            }
            final String _tmpPic;
            if (_cursor.isNull(_cursorIndexOfPic)) {
              _tmpPic = null;
            } else {
              _tmpPic = _cursor.getString(_cursorIndexOfPic);
            }
            // The constructor takes all 41 values by position in the column-list order; swapping
            // two arguments of the same type would compile but silently mix up fields, so changes
            // must follow that order exactly.
            _item = new OfflineLesson(_tmpLessonId,_tmpDataProgress,_tmpCacheLessonPath,_tmpDataContentUrl,_tmpSimulationFile,_tmpIsStandAlone,_tmpIsDesignMode,_tmpLessonEdit,_tmpIsTutorial,_tmpPrototypeUrl,_tmpContentUrl,_tmpContentId,_tmpContentName,_tmpContentCategoryId,_tmpCreateMode,_tmpSceneUrl,_tmpCourseId,_tmpLessonName,_tmpLessonCategoryId,_tmpAuthorName,_tmpInstitutionId,_tmpUserId,_tmpUserGuid,_tmpRoomCode,_tmpIsOrganizer,_tmpColorCode,_tmpUserName,_tmpLevel,_tmpCurriculumId,_tmpInjectionEnabled,_tmpArEnabled,_tmpStereoEnabled,_tmpVrorbitEnabled,_tmpOrbitEnabled,_tmpOrientation,_tmpInjectionFile,_tmpTitle,_tmpDescription,_tmpLocalFont400,_tmpLocalFont500,_tmpPic);
            _result.add(_item);
          }
          // The finished list is what the LiveData delivers to its observers for this run.
          return _result;
        } finally {
          // The cursor is closed after every run, including when a column lookup or read throws.
          _cursor.close();
        }
      }

      // Releases the pooled query only when the callable is garbage collected, which follows the
      // LiveData itself no longer being referenced.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one lesson by id and returns it, or null when no row has that id; it blocks the
   * calling thread for the whole query.
   */
  @Override
  public OfflineLesson getLesson(final int id) {
    // The == in SQLite is plain equality, the same as =.
    final String _sql = "SELECT * from offline_lesson_table where lessonId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Placeholders are numbered from 1, so the id fills the only ? in the WHERE clause.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Checked before the cursor is opened, so a call from a disallowed context fails without
    // touching the database.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The same name-based index lookup as in getLessons, done once since at most one row is
      // read.
      final int _cursorIndexOfLessonId = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONID");
      final int _cursorIndexOfDataProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENDED_DATA_PROGRESS");
      final int _cursorIndexOfCacheLessonPath = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENDED_DATA_CACHE_LESSON_PATH");
      final int _cursorIndexOfDataContentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "EXTENDED_DATA_CONTENT_URL");
      final int _cursorIndexOfSimulationFile = CursorUtil.getColumnIndexOrThrow(_cursor, "SIMULATION_FILE");
      final int _cursorIndexOfIsStandAlone = CursorUtil.getColumnIndexOrThrow(_cursor, "ISSTANDALONE");
      final int _cursorIndexOfIsDesignMode = CursorUtil.getColumnIndexOrThrow(_cursor, "ISDESIGNMODE");
      final int _cursorIndexOfLessonEdit = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONEDIT");
      final int _cursorIndexOfIsTutorial = CursorUtil.getColumnIndexOrThrow(_cursor, "ISTUTORIAL");
      final int _cursorIndexOfPrototypeUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "PROTOTYPEURL");
      final int _cursorIndexOfContentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTURL");
      final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTID");
      final int _cursorIndexOfContentName = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTNAME");
      final int _cursorIndexOfContentCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENTCATEGORYID");
      final int _cursorIndexOfCreateMode = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATEMODE");
      final int _cursorIndexOfSceneUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "SCENEURL");
      final int _cursorIndexOfCourseId = CursorUtil.getColumnIndexOrThrow(_cursor, "COURSEID");
      final int _cursorIndexOfLessonName = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONNAME");
      final int _cursorIndexOfLessonCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "LESSONCATEGORYID");
      final int _cursorIndexOfAuthorName = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTHORNAME");
      final int _cursorIndexOfInstitutionId = CursorUtil.getColumnIndexOrThrow(_cursor, "INSTITUTIONID");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "USERID");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "USERGUID");
      final int _cursorIndexOfRoomCode = CursorUtil.getColumnIndexOrThrow(_cursor, "ROOMCODE");
      final int _cursorIndexOfIsOrganizer = CursorUtil.getColumnIndexOrThrow(_cursor, "ISORGANIZER");
      final int _cursorIndexOfColorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "COLORCODE");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "USERNAME");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "LEVEL");
      final int _cursorIndexOfCurriculumId = CursorUtil.getColumnIndexOrThrow(_cursor, "CURRICULUMID");
      final int _cursorIndexOfInjectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "INJECTION_ENABLED");
      final int _cursorIndexOfArEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "AR_ENABLED");
      final int _cursorIndexOfStereoEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "STEREO_ENABLED");
      final int _cursorIndexOfVrorbitEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "VRORBIT_ENABLED");
      final int _cursorIndexOfOrbitEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "ORBIT_ENABLED");
      final int _cursorIndexOfOrientation = CursorUtil.getColumnIndexOrThrow(_cursor, "ORIENTATION_LOCKMODE");
      final int _cursorIndexOfInjectionFile = CursorUtil.getColumnIndexOrThrow(_cursor, "INJECTION_FILE");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "TITLE");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "DESCRIPTION");
      final int _cursorIndexOfLocalFont400 = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_FONT400");
      final int _cursorIndexOfLocalFont500 = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCAL_FONT500");
      final int _cursorIndexOfPic = CursorUtil.getColumnIndexOrThrow(_cursor, "PIC");
      final OfflineLesson _result;
      // Only the first row is mapped; if the cursor is empty the else branch sets the result to
      // null.
      if(_cursor.moveToFirst()) {
        final int _tmpLessonId;
        _tmpLessonId = _cursor.getInt(_cursorIndexOfLessonId);
        final int _tmpDataProgress;
        _tmpDataProgress = _cursor.getInt(_cursorIndexOfDataProgress);
        final String _tmpCacheLessonPath;
        if (_cursor.isNull(_cursorIndexOfCacheLessonPath)) {
          _tmpCacheLessonPath = null;
        } else {
          _tmpCacheLessonPath = _cursor.getString(_cursorIndexOfCacheLessonPath);
        }
        final String _tmpDataContentUrl;
        if (_cursor.isNull(_cursorIndexOfDataContentUrl)) {
          _tmpDataContentUrl = null;
        } else {
          _tmpDataContentUrl = _cursor.getString(_cursorIndexOfDataContentUrl);
        }
        final String _tmpSimulationFile;
        if (_cursor.isNull(_cursorIndexOfSimulationFile)) {
          _tmpSimulationFile = null;
        } else {
          _tmpSimulationFile = _cursor.getString(_cursorIndexOfSimulationFile);
        }
        final boolean _tmpIsStandAlone;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsStandAlone);
        // Flags decode exactly as in getLessons: non-zero means true.
        _tmpIsStandAlone = _tmp != 0;
        final boolean _tmpIsDesignMode;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsDesignMode);
        _tmpIsDesignMode = _tmp_1 != 0;
        final boolean _tmpLessonEdit;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfLessonEdit);
        _tmpLessonEdit = _tmp_2 != 0;
        final boolean _tmpIsTutorial;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTutorial);
        _tmpIsTutorial = _tmp_3 != 0;
        final String _tmpPrototypeUrl;
        if (_cursor.isNull(_cursorIndexOfPrototypeUrl)) {
          _tmpPrototypeUrl = null;
        } else {
          _tmpPrototypeUrl = _cursor.getString(_cursorIndexOfPrototypeUrl);
        }
        final String _tmpContentUrl;
        if (_cursor.isNull(_cursorIndexOfContentUrl)) {
          _tmpContentUrl = null;
        } else {
          _tmpContentUrl = _cursor.getString(_cursorIndexOfContentUrl);
        }
        final int _tmpContentId;
        _tmpContentId = _cursor.getInt(_cursorIndexOfContentId);
        final String _tmpContentName;
        if (_cursor.isNull(_cursorIndexOfContentName)) {
          _tmpContentName = null;
        } else {
          _tmpContentName = _cursor.getString(_cursorIndexOfContentName);
        }
        final int _tmpContentCategoryId;
        _tmpContentCategoryId = _cursor.getInt(_cursorIndexOfContentCategoryId);
        final int _tmpCreateMode;
        _tmpCreateMode = _cursor.getInt(_cursorIndexOfCreateMode);
        final String _tmpSceneUrl;
        if (_cursor.isNull(_cursorIndexOfSceneUrl)) {
          _tmpSceneUrl = null;
        } else {
          _tmpSceneUrl = _cursor.getString(_cursorIndexOfSceneUrl);
        }
        final int _tmpCourseId;
        _tmpCourseId = _cursor.getInt(_cursorIndexOfCourseId);
        final String _tmpLessonName;
        if (_cursor.isNull(_cursorIndexOfLessonName)) {
          _tmpLessonName = null;
        } else {
          _tmpLessonName = _cursor.getString(_cursorIndexOfLessonName);
        }
        final int _tmpLessonCategoryId;
        _tmpLessonCategoryId = _cursor.getInt(_cursorIndexOfLessonCategoryId);
        final String _tmpAuthorName;
        if (_cursor.isNull(_cursorIndexOfAuthorName)) {
          _tmpAuthorName = null;
        } else {
          _tmpAuthorName = _cursor.getString(_cursorIndexOfAuthorName);
        }
        final int _tmpInstitutionId;
        _tmpInstitutionId = _cursor.getInt(_cursorIndexOfInstitutionId);
        final int _tmpUserId;
        _tmpUserId = _cursor.getInt(_cursorIndexOfUserId);
        final String _tmpUserGuid;
        if (_cursor.isNull(_cursorIndexOfUserGuid)) {
          _tmpUserGuid = null;
        } else {
          _tmpUserGuid = _cursor.getString(_cursorIndexOfUserGuid);
        }
        final String _tmpRoomCode;
        if (_cursor.isNull(_cursorIndexOfRoomCode)) {
          _tmpRoomCode = null;
        } else {
          _tmpRoomCode = _cursor.getString(_cursorIndexOfRoomCode);
        }
        final boolean _tmpIsOrganizer;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOrganizer);
        _tmpIsOrganizer = _tmp_4 != 0;
        final String _tmpColorCode;
        if (_cursor.isNull(_cursorIndexOfColorCode)) {
          _tmpColorCode = null;
        } else {
          _tmpColorCode = _cursor.getString(_cursorIndexOfColorCode);
        }
        final String _tmpUserName;
        if (_cursor.isNull(_cursorIndexOfUserName)) {
          _tmpUserName = null;
        } else {
          _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        }
        final int _tmpLevel;
        _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
        final int _tmpCurriculumId;
        _tmpCurriculumId = _cursor.getInt(_cursorIndexOfCurriculumId);
        final boolean _tmpInjectionEnabled;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfInjectionEnabled);
        _tmpInjectionEnabled = _tmp_5 != 0;
        final boolean _tmpArEnabled;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfArEnabled);
        _tmpArEnabled = _tmp_6 != 0;
        final boolean _tmpStereoEnabled;
        final int _tmp_7;
        _tmp_7 = _cursor.getInt(_cursorIndexOfStereoEnabled);
        _tmpStereoEnabled = _tmp_7 != 0;
        final boolean _tmpVrorbitEnabled;
        final int _tmp_8;
        _tmp_8 = _cursor.getInt(_cursorIndexOfVrorbitEnabled);
        _tmpVrorbitEnabled = _tmp_8 != 0;
        final boolean _tmpOrbitEnabled;
        final int _tmp_9;
        _tmp_9 = _cursor.getInt(_cursorIndexOfOrbitEnabled);
        _tmpOrbitEnabled = _tmp_9 != 0;
        final int _tmpOrientation;
        _tmpOrientation = _cursor.getInt(_cursorIndexOfOrientation);
        final String _tmpInjectionFile;
        if (_cursor.isNull(_cursorIndexOfInjectionFile)) {
          _tmpInjectionFile = null;
        } else {
          _tmpInjectionFile = _cursor.getString(_cursorIndexOfInjectionFile);
        }
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpLocalFont400;
        if (_cursor.isNull(_cursorIndexOfLocalFont400)) {
          _tmpLocalFont400 = null;
        } else {
          _tmpLocalFont400 = _cursor.getString(_cursorIndexOfLocalFont400);
        }
        final String _tmpLocalFont500;
        if (_cursor.isNull(_cursorIndexOfLocalFont500)) {
          _tmpLocalFont500 = null;
        } else {
          _tmpLocalFont500 = _cursor.getString(_cursorIndexOfLocalFont500);
        }
        final String _tmpPic;
        if (_cursor.isNull(_cursorIndexOfPic)) {
          _tmpPic = null;
        } else {
          _tmpPic = _cursor.getString(_cursorIndexOfPic);
        }
        // Same positional constructor call as in getLessons, so both readers must change together
        // when a column is added.
        _result = new OfflineLesson(_tmpLessonId,_tmpDataProgress,_tmpCacheLessonPath,_tmpDataContentUrl,_tmpSimulationFile,_tmpIsStandAlone,_tmpIsDesignMode,_tmpLessonEdit,_tmpIsTutorial,_tmpPrototypeUrl,_tmpContentUrl,_tmpContentId,_tmpContentName,_tmpContentCategoryId,_tmpCreateMode,_tmpSceneUrl,_tmpCourseId,_tmpLessonName,_tmpLessonCategoryId,_tmpAuthorName,_tmpInstitutionId,_tmpUserId,_tmpUserGuid,_tmpRoomCode,_tmpIsOrganizer,_tmpColorCode,_tmpUserName,_tmpLevel,_tmpCurriculumId,_tmpInjectionEnabled,_tmpArEnabled,_tmpStereoEnabled,_tmpVrorbitEnabled,_tmpOrbitEnabled,_tmpOrientation,_tmpInjectionFile,_tmpTitle,_tmpDescription,_tmpLocalFont400,_tmpLocalFont500,_tmpPic);
      } else {
        // Callers must handle null here: an id that was never saved, or was removed by
        // deleteLesson or deleteAll, yields no lesson.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released after every call, unlike getLessons, whose
      // query lives as long as its LiveData.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Counts rows with the given id and returns that count rather than a boolean, so callers test it
   * against zero.
   */
  @Override
  public int isDownloaded(final int id) {
    // COUNT(*) always produces one row, giving 0 when no lesson matches.
    final String _sql = "SELECT count(*) from offline_lesson_table where lessonId == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The count sits in column 0 of the single result row; the else branch gives 0 if the cursor
      // has no row at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Cursor and query are freed here whether or not reading the count succeeded.
      _cursor.close();
      _statement.release();
    }
  }
}
