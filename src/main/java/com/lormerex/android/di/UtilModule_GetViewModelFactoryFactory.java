/*
 * Supplies a ViewModelProvider.Factory by calling UtilModule.getViewModelFactory, fetching the
 * Repository from its provider on each get. It is built through the static create. The static
 * getViewModelFactory takes a Repository the caller already holds.
 */
package com.lormerex.android.di;

import androidx.lifecycle.ViewModelProvider;

import com.lormerex.android.Repository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class UtilModule_GetViewModelFactoryFactory implements Factory<ViewModelProvider.Factory> {
  private final UtilModule module;

  private final Provider<Repository> repositoryProvider;

  public UtilModule_GetViewModelFactoryFactory(UtilModule module,
      Provider<Repository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public ViewModelProvider.Factory get() {
    // No caching happens here: each get asks the module for a new factory, while the Repository's
    // own lifetime is up to its provider.
    return getViewModelFactory(module, repositoryProvider.get());
  }

  public static UtilModule_GetViewModelFactoryFactory create(UtilModule module,
      Provider<Repository> repositoryProvider) {
    return new UtilModule_GetViewModelFactoryFactory(module, repositoryProvider);
  }

  public static ViewModelProvider.Factory getViewModelFactory(UtilModule instance, Repository repository) {
    // A null from the module method throws a NullPointerException with this message instead of
    // being passed on.
    return Preconditions.checkNotNull(instance.getViewModelFactory(repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
