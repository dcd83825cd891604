/*
 * Lets ViewModelProvider build ProfileImageViewModel with the injected Repository, and rejects any
 * other requested class with IllegalArgumentException.
 */
package com.lormerex.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import javax.inject.Inject

class ViewModelFactory @Inject constructor(private val repository: Repository): ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a requested supertype, so the unchecked cast still holds.
        if (modelClass.isAssignableFrom(ProfileImageViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return ProfileImageViewModel(this.repository) as T
        } else {
            throw IllegalArgumentException("Unknown class name")
        }
    }
}
