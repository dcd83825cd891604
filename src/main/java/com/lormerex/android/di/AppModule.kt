/*
 * Dagger module that gives the graph the Context passed at construction.
 */
package com.lormerex.android.di

import android.content.Context

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class AppModule(private val context: Context) {

    @Singleton
    @Provides
    fun provideContext(): Context {
        return context
    }

}
