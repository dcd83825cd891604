/*
 * Supplies Retrofit by calling UtilModule.provideRetrofit, fetching the OkHttpClient from its
 * provider on each get. The component wires it through the static create. The static
 * provideRetrofit accepts a client the caller already holds.
 */
package com.lormerex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final UtilModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public UtilModule_ProvideRetrofitFactory(UtilModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient is requested on every get; DoubleCheck in the component keeps that to one
    // call.
    return provideRetrofit(module, okHttpClientProvider.get());
  }

  public static UtilModule_ProvideRetrofitFactory create(UtilModule module,
      Provider<OkHttpClient> okHttpClientProvider) {
    return new UtilModule_ProvideRetrofitFactory(module, okHttpClientProvider);
  }

  public static Retrofit provideRetrofit(UtilModule instance, OkHttpClient okHttpClient) {
    // A null Retrofit from the module throws a NullPointerException with this message rather than
    // being handed on.
    return Preconditions.checkNotNull(instance.provideRetrofit(okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
