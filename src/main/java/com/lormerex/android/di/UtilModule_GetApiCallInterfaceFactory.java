/*
 * Supplies the ApiCallInterface by calling UtilModule.getApiCallInterface, fetching Retrofit from
 * its provider on each get. The component wires it through the static create. The static
 * getApiCallInterface can also be called directly with a ready Retrofit.
 */
package com.lormerex.android.di;

import com.lormerex.android.eoncreatoravr.api.params.ApiCallInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilModule_GetApiCallInterfaceFactory implements Factory<ApiCallInterface> {
  private final UtilModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UtilModule_GetApiCallInterfaceFactory(UtilModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiCallInterface get() {
    // Retrofit is fetched on every get; the component wraps this factory in DoubleCheck, so the
    // call runs once there.
    return getApiCallInterface(module, retrofitProvider.get());
  }

  public static UtilModule_GetApiCallInterfaceFactory create(UtilModule module,
      Provider<Retrofit> retrofitProvider) {
    return new UtilModule_GetApiCallInterfaceFactory(module, retrofitProvider);
  }

  public static ApiCallInterface getApiCallInterface(UtilModule instance, Retrofit retrofit) {
    // A null from the module method throws a NullPointerException with this message instead of
    // being passed on.
    return Preconditions.checkNotNull(instance.getApiCallInterface(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
