/*
 * Keeps one shared Retrofit builder and one shared OkHttp builder in static fields. Each
 * createService call reapplies the base URL and a freshly built client, then rebuilds the static
 * retrofit instance before creating the proxy.
 */
package com.lormerex.android.eoncreatoravr.api;

import com.lormerex.creatoravr.BuildConfig;
import com.lormerex.flavor.ConstantCommons;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds Retrofit service proxies that use Gson for bodies and an OkHttp client with 60-second
 * timeouts, which logs headers and bodies only in a debug build.
 */
public class ServiceGenerator {

    /**
     * BuildConfig.DEBUG is read once at class load, so the log level is fixed for the process.
     */
    private static HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor().setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

    /**
     * Shared by every createService call; each call's build() produces a new OkHttpClient with the
     * same interceptor and timeouts.
     */
    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
            .addInterceptor(loggingInterceptor)
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS);


    /**
     * The base URL is fetched here at class load and again on every createService call.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(ConstantCommons.getBASE_URL())
                    .addConverterFactory(GsonConverterFactory.create());

    /**
     * Built without an explicit client, so this first instance uses Retrofit's default
     * OkHttpClient until createService replaces it.
     */
    private static Retrofit retrofit = builder.build();

    /**
     * Returns a proxy for the given interface type, bound to whatever base URL getBASE_URL returns
     * at the time of the call.
     */
    public static <S> S createService(
            Class<S> serviceClass) {
        // Retrofit rejects a base URL whose path does not end in a slash, so this line throws for
        // such a value.
        builder.baseUrl(ConstantCommons.getBASE_URL());
        // This must run before build(), because a Retrofit instance keeps the client it was built
        // with.
        builder.client(httpClient.build());
        // Each call replaces the static field, so proxies made earlier keep their own older
        // instance.
        retrofit = builder.build();
        return retrofit.create(serviceClass);
    }
}
