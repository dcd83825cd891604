/*
 * Builds the app's dependency graph and injects it into EditPhotoActivity. initialize chains the
 * UtilModule factories: the OkHttpClient feeds Retrofit, Retrofit feeds the API interface, and
 * that feeds the Repository. Each provider is wrapped in DoubleCheck, so each object is made once
 * per component. Each injection builds a new ViewModelFactory around that shared Repository.
 */
package com.lormerex.android.di;

import com.lormerex.android.Repository;
import com.lormerex.android.ViewModelFactory;
import com.lormerex.android.eoncreatoravr.api.params.ApiCallInterface;
import com.lormerex.android.eonutils.EditPhotoActivity;
import com.lormerex.android.eonutils.EditPhotoActivity_MembersInjector;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class DaggerAppComponent implements AppComponent {
  private Provider<OkHttpClient> getOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<ApiCallInterface> getApiCallInterfaceProvider;

  private Provider<Repository> getRepositoryProvider;

  private DaggerAppComponent(UtilModule utilModuleParam) {
    initialize(utilModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  public static AppComponent create() {
    return new Builder().build();
  }

  // A new factory is made on each call, but the Repository inside it comes from the
  // single-instance provider.
  private ViewModelFactory getViewModelFactory() {
    return new ViewModelFactory(getRepositoryProvider.get());
  }

  @SuppressWarnings("unchecked")
  private void initialize(final UtilModule utilModuleParam) {
    // Order matters here: each provider takes the field assigned just before it, so reordering
    // these lines would pass a null provider into a factory.
    this.getOkHttpClientProvider = DoubleCheck.provider(UtilModule_GetOkHttpClientFactory.create(utilModuleParam));
    this.provideRetrofitProvider = DoubleCheck.provider(UtilModule_ProvideRetrofitFactory.create(utilModuleParam, getOkHttpClientProvider));
    this.getApiCallInterfaceProvider = DoubleCheck.provider(UtilModule_GetApiCallInterfaceFactory.create(utilModuleParam, provideRetrofitProvider));
    this.getRepositoryProvider = DoubleCheck.provider(UtilModule_GetRepositoryFactory.create(utilModuleParam, getApiCallInterfaceProvider));
  }

  @Override
  public void doInjection(final EditPhotoActivity target) {
    injectEditPhotoActivity(target);
  }

  private EditPhotoActivity injectEditPhotoActivity(EditPhotoActivity instance) {
    // The activity's view model factory is set from a fresh ViewModelFactory on each doInjection
    // call.
    EditPhotoActivity_MembersInjector.injectViewModelFactory(instance, getViewModelFactory());
    return instance;
  }

  public static final class Builder {
    private UtilModule utilModule;

    private Builder() {
    }

    @Deprecated
    public Builder appModule(AppModule appModule) {
      Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder utilModule(UtilModule utilModule) {
      this.utilModule = Preconditions.checkNotNull(utilModule);
      return this;
    }

    public AppComponent build() {
      // When no module is given, a default UtilModule is created, so create() and
      // builder().build() give the same graph.
      if (utilModule == null) {
        this.utilModule = new UtilModule();
      }
      return new DaggerAppComponent(utilModule);
    }
  }
}
