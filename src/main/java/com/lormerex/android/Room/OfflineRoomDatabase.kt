/*
 * Defines the Room database for OfflineLesson rows at schema version 2. It gives out one shared
 * instance per process, created lazily on first request. The instance is kept in a volatile field
 * behind a double-checked lock.
 */
package com.lormerex.android.Room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [OfflineLesson::class], version = 2, exportSchema = false)
abstract class OfflineRoomDatabase: RoomDatabase() {

    abstract fun offlineLessonDao(): OfflineDao

    companion object {
        @Volatile
        private var instance: OfflineRoomDatabase? = null


        fun getDatabase(context: Context): OfflineRoomDatabase? {
            // The unlocked read is the fast path, and the null re-check inside the lock stops two
            // racing threads from each building a database.
            return instance ?: synchronized(OfflineRoomDatabase::class.java) {
                if (instance == null)
                    instance = Room.databaseBuilder(
                        context.applicationContext,
                        OfflineRoomDatabase::class.java,
                        "offline_lesson_database"
                    ).build()
                instance
            }

        }
    }
}
