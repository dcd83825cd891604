/*
 * Stores, reads and deletes offline lessons through the Room DAO, choosing a different threading
 * pattern for each kind of call. Writes and deletes launch on the main-thread scope, switch to the
 * IO dispatcher and return to the caller at once. Single-lesson and download-status reads block
 * the calling thread until their IO query finishes. The lesson list is returned as the DAO's
 * LiveData without a coroutine. Every DAO access is null-tolerant except the download check.
 */
package com.lormerex.android.Room

import android.app.Application
import android.util.Log
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class OfflineRepository(application: Application): CoroutineScope {
    private val offlineDao: OfflineDao? = OfflineRoomDatabase.getDatabase(application)?.offlineLessonDao()

    fun getLessons(): LiveData<List<com.lormerex.android.Room.OfflineLesson>>? {
        return offlineDao?.getLessons()
    }

    fun setLesson(offlineLesson: OfflineLesson){
        // The caller returns before the insert runs, so a getLesson issued straight after may not
        // see the new row yet.
        launch {
            setLessonBG(offlineLesson)
        }
    }

    private suspend fun setLessonBG(offlineLesson: OfflineLesson) {
        withContext(Dispatchers.IO) {
            offlineDao?.setLesson(offlineLesson)
        }
    }

    @Throws(InterruptedException::class)
    fun getLesson(id: Int): OfflineLesson? = runBlocking {
        getLessonBG(id)
    }

    private suspend fun getLessonBG(id: Int) = withContext(Dispatchers.IO) {
        offlineDao?.getLesson(id)
    }

    fun deleteLesson(offlineLesson: OfflineLesson){
        launch {
            deleteLessonBG(offlineLesson)
        }
    }

    private suspend fun deleteLessonBG(offlineLesson: OfflineLesson) {
        withContext(Dispatchers.IO) {
            offlineDao?.deleteLesson(offlineLesson)
        }
    }

    fun isDownloaded(id: Int): Boolean? = runBlocking {
        isDownloadedBG(id)
    }

    private suspend fun isDownloadedBG(id: Int) = withContext(Dispatchers.IO) {
        // If the DAO or its result is null, the non-null assertion throws instead of returning
        // null.
        val count = offlineDao?.isDownloaded(id)!!
        // A count of 0 gives false, and any count of 1 or more gives true.
        val downloaded = count > 0
        Log.e("Coroutine Boolean", downloaded.toString())
        return@withContext downloaded
    }

    /**
     * The scope has no Job, so launched writes are never cancelled through this repository.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main
}
