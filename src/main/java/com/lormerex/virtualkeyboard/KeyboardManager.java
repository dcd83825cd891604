/*
 * Shows one reusable text-entry dialog and reports typing, confirmation and cancellation to a
 * listener. The constructor builds a single EditText, a dialog builder and a main-looper handler.
 * showKeyboard posts its string as a message, and the handler re-parents the EditText, seeds its
 * text with that string, attaches a fresh watcher and shows a new dialog. restrictToAscii and
 * editType are shared state read while the dialog runs, so set them with setRestrictToAscii and
 * setInputType before calling showKeyboard.
 */
package com.lormerex.virtualkeyboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class KeyboardManager {
	
	/**
	 * Edit mode chosen through setInputType; Password sets the password variation and Normal
	 * clears it.
	 */
	public enum Type {
		Normal,
		Password
	}
	
	 
	/**
	 * Changing fires from the text watcher on each edit. Changed fires on OK with the accepted
	 * text. Cancelled fires on Cancel with the text the popup opened with, not the edited text.
	 */
	public interface OnKeyboardManagerChangeListener {
		public void onKeyboardTextChanged(String text);
		public void onKeyboardTextChanging(String text);
		public void onKeyboardTextCancelled(String text);
	}

	private final EditText userInputEditText;
	private AlertDialog.Builder userInputDialog;
	private final Context context;
	private Handler uiThreadHandler;
	private boolean restrictToAscii;
	private Type editType;
	/**
	 * Text the current popup was opened with; Cancel reports this value rather than the edited
	 * text.
	 */
	private String currentText;
	/**
	 * Watcher attached by the latest popup, kept so it can be detached before the next popup or
	 * before an input type change.
	 */
	private TextWatcher textWatcher;

	
	@SuppressLint("HandlerLeak")
	public KeyboardManager(Context context, final OnKeyboardManagerChangeListener eventHandler) {
		 restrictToAscii = true;
		 editType = Type.Normal;
		 this.context = context;
		 userInputDialog = new AlertDialog.Builder(this.context);
		 userInputEditText = new EditText(this.context);
		 configureInputEditText();
		 
		 userInputDialog.setView(userInputEditText);
		 // Runs on both gain and loss of focus, since hasFocus is not checked. Posting defers the
		 // soft-keyboard request to a later pass of the UI message queue.
		 userInputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					userInputEditText.post(new Runnable() {
				        @Override
				        public void run() {
		            			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		            			imm.showSoftInput(userInputEditText, InputMethodManager.SHOW_IMPLICIT);
				        }
					});
				}
		    });
		 
		    // These empty listeners only make the builder create the buttons. The real handlers
		    // are installed in onShow, so a click does not dismiss the dialog automatically.
		    userInputDialog.setPositiveButton("OK",
		       new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int whichButton) { }
		       });
		    userInputDialog.setNegativeButton("Cancel",
		 		   new DialogInterface.OnClickListener() {
		 		           public void onClick(DialogInterface dialog, int whichButton) {}
		 		   });
		    
		    // All dialog work happens here on the main looper, so showKeyboard may be called from
		    // any thread.
		    uiThreadHandler = new Handler(Looper.getMainLooper()) {
		        public void handleMessage(Message msg) {
		        // handle the message on the UI thread
		        // remove the edit text from the previous parent if one existed
		        
		        if(userInputEditText.getParent() == null) 
		        	userInputDialog.setView(userInputEditText);
		        else { 
			        ((ViewGroup)userInputEditText.getParent()).removeView(userInputEditText);
			        // A view can have only one parent, so the EditText must leave the previous
			        // popup's dialog before it is given to the builder again.
			        userInputDialog.setView(userInputEditText);
		        }
		        
		        // The previous popup's watcher goes first, so one keystroke raises one EDITING.
		        userInputEditText.removeTextChangedListener(textWatcher);

		        // set the current text in the edit box
		        currentText = (String) msg.obj;
		        // The text is set before the new watcher is added, so this seed text is not
		        // reported as an edit.
		        userInputEditText.setText(currentText);
		        
		        // create the input dialog
		        final AlertDialog inputDialog = userInputDialog.create();
		        // Add changed string event
				userInputEditText.addTextChangedListener(textWatcher = new TextWatcher() {
				    @Override
				    public void afterTextChanged(Editable s) {
				    	String text = userInputEditText.getText().toString();
				    	// While restricted, non-ASCII text is silently not reported. \A and \z
				    	// anchor the whole string, so "abc" passes and "abé" does not.
				    	if (!restrictToAscii || text.matches("\\A\\p{ASCII}*\\z")) eventHandler.onKeyboardTextChanging(text);
				    }
				    @Override
				    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				    @Override
				    public void onTextChanged(CharSequence s, int start, int before, int count) {}
				});
				inputDialog.setOnShowListener(new DialogInterface.OnShowListener() {

		            @Override
				    public void onShow(DialogInterface dialog) {

		                // The buttons exist only once the dialog has been shown, which is why
		                // their handlers are bound here.
		                Button okButton = inputDialog.getButton(AlertDialog.BUTTON_POSITIVE);
		                okButton.setOnClickListener(new View.OnClickListener() {

		                    @Override
		                    public void onClick(View view) {
		                        
		                    	String text = userInputEditText.getText().toString();
		        		    	// With the restriction on, rejected text keeps the dialog open and
		        		    	// shows only a toast; the listener is not called.
		        		    	if (restrictToAscii && !text.matches("\\A\\p{ASCII}*\\z")) 
		        		    		Toast.makeText(context.getApplicationContext(), "Sorry, only ASCII characters supported!", Toast.LENGTH_SHORT).show();
		        		    	else {
		        		    		
		        		    		eventHandler.onKeyboardTextChanged(text);
		        		    		
		        		    		inputDialog.dismiss();
		        		    	}

		                    }
		                });  
		                
		                Button cancelButton = inputDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		                cancelButton.setOnClickListener(new View.OnClickListener() {

		                    @Override
		                    public void onClick(View view) {
		                       
		                    	// Reports the opening text and discards any edits made in this
		                    	// popup.
		                    	eventHandler.onKeyboardTextCancelled(currentText);
		                    	
		                    	inputDialog.dismiss();

		                    }
		                });  
		                }
		            });
				
				inputDialog.show();
				
				// Finally request focus for text box
				userInputEditText.requestFocus();
		    }
		};
	
	}
	
	/**
	 * Applies editType to the EditText; called at construction and on every setInputType.
	 */
	private void configureInputEditText() {
			// Password replaces the whole input type with text plus the password variation, while
			// Normal clears only the password bit and keeps the other flags.
			switch (editType) {
		 	case Password:
		 		userInputEditText.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 		break;
		 	case Normal:
		 		// Drop the password variation if it was set before
		 		userInputEditText.setInputType(userInputEditText.getInputType() & ~android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
		 		break;
		 	default:
		 		break;
		 }
		 
	}
			
	/**
	 * The flag is read each time the watcher or the OK button runs, so a change also affects a
	 * dialog that is already open.
	 */
	public void setRestrictToAscii(boolean value) {
		restrictToAscii = value;
	}
	
	public void setInputType(Type type) {
		// The previous popup's watcher goes before the EditText changes, so only typing raises EDITING.
		userInputEditText.removeTextChangedListener(textWatcher);
		editType = type;
		configureInputEditText();
	}
	
	/**
	 * The string becomes the initial text of the edit box. The handler shows the dialog
	 * asynchronously, so this method returns before the dialog appears.
	 */
	public void showKeyboard(String label) {
		// request the handler to show the input dialog
        Message msg = uiThreadHandler.obtainMessage(0, label);
        msg.sendToTarget();
	}
}
