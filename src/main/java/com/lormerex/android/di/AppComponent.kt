/*
 * Dagger singleton component built from AppModule and UtilModule that fills EditPhotoActivity's
 * injected fields.
 */
package com.lormerex.android.di

import com.lormerex.android.eonutils.EditPhotoActivity

import dagger.Component

import javax.inject.Singleton

@Component(modules = [AppModule::class, UtilModule::class])
@Singleton
interface AppComponent {
    fun doInjection(editPhotoActivity: EditPhotoActivity)
}
