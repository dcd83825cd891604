/*
 * Uploads a profile image through Repository and posts each stage to the profileImage LiveData as
 * loading, then success or error. Every subscription is held in one CompositeDisposable so that
 * onCleared can drop it.
 */
package com.lormerex.android

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lormerex.android.eoncreatoravr.api.data.ProfileImage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ProfileImageViewModel(private val repository: Repository): ViewModel() {
    val profileImage= MutableLiveData<ApiResponseProfileImage>()
    /**
     * Collects each upload subscription so its lifetime ends with the ViewModel's.
     */
    private var compositeDisposable = CompositeDisposable()

    fun postProfileImage(image: ProfileImage) {
        compositeDisposable.add(repository.postProfileImage(image)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                profileImage.postValue(profileImageLoading())
            }
            .subscribe({
                profileImage.postValue(profileImageSuccess(it))
            }, {
                profileImage.postValue(profileImageError(it))
            }))
    }

    override fun onCleared() {
        // Disposing pending uploads here keeps their results from being posted after the ViewModel
        // is gone.
        compositeDisposable.clear()
        super.onCleared()
    }
}
