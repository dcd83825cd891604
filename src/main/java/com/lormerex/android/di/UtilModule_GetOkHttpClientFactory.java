/*
 * A Dagger factory that supplies the OkHttpClient by calling UtilModule.getOkHttpClient on the
 * module it was created with. get and the static getOkHttpClient take that one path.
 */
package com.lormerex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilModule_GetOkHttpClientFactory implements Factory<OkHttpClient> {
  private final UtilModule module;

  public UtilModule_GetOkHttpClientFactory(UtilModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return getOkHttpClient(module);
  }

  // Same as the constructor; nothing is cached, so each get asks the module for a client again.
  public static UtilModule_GetOkHttpClientFactory create(UtilModule module) {
    return new UtilModule_GetOkHttpClientFactory(module);
  }

  public static OkHttpClient getOkHttpClient(UtilModule instance) {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
