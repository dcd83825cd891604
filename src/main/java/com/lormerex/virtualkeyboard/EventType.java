/*
 * Kinds of keyboard text event passed with Events.onTextChanged.
 */
package com.lormerex.virtualkeyboard;

public enum EventType {
	CANCEL, ENTER, EDITING, CLOSE
}
