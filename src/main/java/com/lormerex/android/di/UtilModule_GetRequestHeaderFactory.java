package com.lormerex.android.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilModule_GetRequestHeaderFactory implements Factory<OkHttpClient> {
  private final UtilModule module;

  public UtilModule_GetRequestHeaderFactory(UtilModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return getRequestHeader(module);
  }

  public static UtilModule_GetRequestHeaderFactory create(UtilModule module) {
    return new UtilModule_GetRequestHeaderFactory(module);
  }

  public static OkHttpClient getRequestHeader(UtilModule instance) {
    // A null from the module method throws NullPointerException with this message.
    return Preconditions.checkNotNull(instance.getRequestHeader(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
