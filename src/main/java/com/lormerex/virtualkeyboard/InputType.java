/*
 * Popup input modes; PASSWORD selects the password input variation.
 */
package com.lormerex.virtualkeyboard;

public enum InputType {
	NORMAL,
	PASSWORD;

}
