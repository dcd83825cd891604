/*
 * Declares storage operations for offline lessons: observing them all as LiveData, looking one up,
 * checking download state, saving and deleting.
 */
package com.lormerex.android.Room

import androidx.lifecycle.LiveData

interface OfflineDao {
    fun getLessons() : LiveData<List<OfflineLesson>>

    fun getLesson(id: Int) : OfflineLesson?

    fun isDownloaded(id: Int): Int

    fun deleteLesson(lesson : OfflineLesson?)

    fun setLesson(offlineLesson: OfflineLesson?)

    fun deleteAll()
}
