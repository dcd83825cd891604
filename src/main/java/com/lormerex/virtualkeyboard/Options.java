/*
 * Immutable pair of popup settings, the ASCII restriction and the input type, read by
 * VirtualKeyboardImpl.popupKeyboard before it shows the dialog.
 */
package com.lormerex.virtualkeyboard;

public final class Options {

	/**
 	 * Simple struct of extra parameters to use while popup
 	 */

  public Options(boolean _restrictToASCII, InputType _inputType) {
    this.restrictToASCII = _restrictToASCII;
    this.inputType = _inputType;
  }

  public boolean getRestrictToASCII() {
    return restrictToASCII;
  }

  public InputType getInputType() {
    return inputType;
  }

  final boolean restrictToASCII;

  final InputType inputType;

  @Override
  public String toString() {
    // Prints both fields, for example Options{restrictToASCII=true,inputType=PASSWORD}.
    return "Options{" +
        "restrictToASCII=" + restrictToASCII +
        ",inputType=" + inputType +
        "}";
  }
}
