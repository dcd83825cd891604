/*
 * Supplies the Repository by calling UtilModule.getRepository, fetching the ApiCallInterface from
 * its provider on each get. The component wires it through the static create. The static
 * getRepository serves callers that already hold an ApiCallInterface.
 */
package com.lormerex.android.di;

import com.lormerex.android.Repository;
import com.lormerex.android.eoncreatoravr.api.params.ApiCallInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilModule_GetRepositoryFactory implements Factory<Repository> {
  private final UtilModule module;

  private final Provider<ApiCallInterface> apiCallInterfaceProvider;

  public UtilModule_GetRepositoryFactory(UtilModule module,
      Provider<ApiCallInterface> apiCallInterfaceProvider) {
    this.module = module;
    this.apiCallInterfaceProvider = apiCallInterfaceProvider;
  }

  @Override
  public Repository get() {
    // Each get pulls the interface from the upstream provider first, so the whole chain back to
    // OkHttpClient is resolved on demand.
    return getRepository(module, apiCallInterfaceProvider.get());
  }

  public static UtilModule_GetRepositoryFactory create(UtilModule module,
      Provider<ApiCallInterface> apiCallInterfaceProvider) {
    return new UtilModule_GetRepositoryFactory(module, apiCallInterfaceProvider);
  }

  public static Repository getRepository(UtilModule instance, ApiCallInterface apiCallInterface) {
    // A null Repository from the module throws a NullPointerException with this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(instance.getRepository(apiCallInterface), "Cannot return null from a non-@Nullable @Provides method");
  }
}
