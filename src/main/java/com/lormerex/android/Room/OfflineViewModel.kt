/*
 * Gives UI code the repository's lesson operations, forwarding each call unchanged. One repository
 * is created per ViewModel instance. The repository's threading rules still apply: getLesson and
 * isDownloaded block their caller, while the writes return before they finish.
 */
package com.lormerex.android.Room

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

class OfflineViewModel(application: Application): AndroidViewModel(application) {

    private val offlineRepository = OfflineRepository(application)

    fun getLessons(): LiveData<List<com.lormerex.android.Room.OfflineLesson>>? = offlineRepository.getLessons()

    @Throws(InterruptedException::class)
    fun getLesson(id: Int): OfflineLesson? = offlineRepository.getLesson(id)

    fun setLesson(offlineLesson: OfflineLesson) = offlineRepository.setLesson(offlineLesson)

    fun deleteLesson(offlineLesson: OfflineLesson) = offlineRepository.deleteLesson(offlineLesson)

    /**
     * Returns Boolean?, inferred from the repository.
     */
    fun isDownloaded(id: Int) = offlineRepository.isDownloaded(id)


}
