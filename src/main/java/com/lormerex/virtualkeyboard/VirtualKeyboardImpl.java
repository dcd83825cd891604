/*
 * Adapts KeyboardManager to the Keyboard and Events types. popupKeyboard copies the Options onto
 * the manager and shows the dialog, and each manager callback becomes an Events call tagged ENTER,
 * CANCEL or EDITING.
 */
package com.lormerex.virtualkeyboard;

import android.content.Context;

@SuppressWarnings("unused")
public class VirtualKeyboardImpl extends Keyboard implements KeyboardManager.OnKeyboardManagerChangeListener {

	private KeyboardManager keyboardManager;
	private Events eventsHandler;
    private static final String LOGTAG = "EON.Java";
    
    public VirtualKeyboardImpl(Context context) {
        // Recruit a keyboard manager with context
	    keyboardManager = new KeyboardManager(context,this);
    }

    @Override
    public void setEventHandler(Events _eventsHandler) {
        eventsHandler = _eventsHandler;
    }

    @Override
    public void popupKeyboard(final String _label, final Options _options) {
            // The options are applied before showKeyboard because the manager reads them while the
            // popup runs. Any input type other than PASSWORD maps to Normal.
            keyboardManager.setRestrictToAscii(_options.getRestrictToASCII());
            InputType type = _options.getInputType();
	        if (type == InputType.PASSWORD) {
                keyboardManager.setInputType(KeyboardManager.Type.Password);
            } else {
                keyboardManager.setInputType(KeyboardManager.Type.Normal);
            }
            keyboardManager.showKeyboard(_label);
    }

	@Override
	public void onKeyboardTextChanged(final String text) {
		// While no handler is set, events are dropped rather than queued.
		if(eventsHandler != null) 
			eventsHandler.onTextChanged(text, EventType.ENTER);
	}

	@Override
	public void onKeyboardTextCancelled(final String text) {
		if(eventsHandler != null) 
			eventsHandler.onTextChanged(text, EventType.CANCEL);
	}

	@Override
	public void onKeyboardTextChanging(final String text) {
		if(eventsHandler != null) 
			eventsHandler.onTextChanged(text, EventType.EDITING);
		
	}
}
