/*
 * A Dagger members injector that stores the given ViewModelFactory in an EditPhotoActivity's
 * viewModelFactory field; its private constructor leaves only the static method.
 */
package com.lormerex.android.eonutils;

import com.lormerex.android.ViewModelFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class EditPhotoActivity_MembersInjector {
  private EditPhotoActivity_MembersInjector() {
  }

  public static void injectViewModelFactory(EditPhotoActivity instance,
      ViewModelFactory viewModelFactory) {
    instance.viewModelFactory = viewModelFactory;
  }
}
