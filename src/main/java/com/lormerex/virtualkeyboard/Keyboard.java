package com.lormerex.virtualkeyboard;

/**
 * Interface to show a virtual keyboard on the application device.
 * <p>
 * Designed to allow replacing implementation using derived class {@link VirtualKeyboardImpl}.
 */

public abstract class Keyboard {

  /**
   * Set the {@link Events} handler
   */
  public abstract void setEventHandler(Events _eventHandler) ;

  /**
   * The label becomes the starting text of the input field.
   */
  public abstract void popupKeyboard(String _label, Options _params) ;
}
