/*
 * Builds the networking chain as singletons: an OkHttp client feeds Retrofit, Retrofit creates the
 * ApiCallInterface implementation, a Repository wraps that, and the Repository backs the
 * ViewModelProvider.Factory. Dagger fills each provider's parameter from the one before it, so
 * each object is made once per component and shared by every consumer.
 */
package com.lormerex.android.di

import androidx.lifecycle.ViewModelProvider

import com.lormerex.android.Repository
import com.lormerex.android.ViewModelFactory
import com.lormerex.android.eoncreatoravr.api.params.ApiCallInterface
import com.lormerex.creatoravr.BuildConfig
import com.lormerex.flavor.ConstantCommons
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

import dagger.Module
import dagger.Provides

import java.util.concurrent.TimeUnit

import javax.inject.Singleton

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
class UtilModule() {

    @Singleton
    @Provides
    fun getOkHttpClient(): OkHttpClient {
        val okhttpClientBuilder = OkHttpClient.Builder()
        // Only a debug build logs headers and full request and response bodies; a release build logs
        // nothing of them.
        val httpLoggingInterceptor = HttpLoggingInterceptor()
            .setLevel(if (BuildConfig.DEBUG) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE)

        okhttpClientBuilder.addInterceptor(httpLoggingInterceptor)
        // 6000 seconds is 100 minutes, and writes and reads get the same limit, so a stalled call
        // can hang that long before it fails.
        okhttpClientBuilder.connectTimeout(6000, TimeUnit.SECONDS)
        okhttpClientBuilder.writeTimeout(6000, TimeUnit.SECONDS)
        okhttpClientBuilder.readTimeout(6000, TimeUnit.SECONDS)
        return okhttpClientBuilder.build()
    }
    @Singleton
    @Provides
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // Retrofit rejects a base URL that is malformed or does not end in '/'; Gson maps JSON
        // bodies and the RxJava2 adapter lets ApiCallInterface methods return Rx types.
        return Retrofit.Builder()
            .baseUrl(ConstantCommons.BASE_URL)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Singleton
    @Provides
    fun getApiCallInterface(retrofit: Retrofit) : ApiCallInterface{
        return retrofit.create(ApiCallInterface::class.java)
    }
    @Singleton
    @Provides
    fun getRepository(apiCallInterface: ApiCallInterface) : Repository{
        return Repository(apiCallInterface)
    }
    @Singleton
    @Provides
    fun getViewModelFactory(repository: Repository) : ViewModelProvider.Factory{
        return ViewModelFactory(repository)
    }

}
