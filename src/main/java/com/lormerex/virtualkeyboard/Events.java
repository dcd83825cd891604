/*
 * Callback contract reporting text with an EventType. Its private proxy forwards each call to
 * native code through a stored handle and releases that handle once, either on destroy or at
 * finalization.
 */
package com.lormerex.virtualkeyboard;

public abstract class Events {

  /**
   * Called to notify of text changed or state.
   */
  public abstract void onTextChanged(String _text, EventType _changed) ;

  /**
   * Native accessor to interact with the java implementation
   */
  private static final class CppProxy extends Events
  {
    private CppProxy(long nativeRef)
    {
      // A zero handle is rejected at construction, so every later native call receives a nonzero
      // reference.
      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
      this.nativeRef = nativeRef;
    }

    private final long nativeRef;
    private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

    public void destroy()
    {
      // getAndSet makes the release happen at most once, even if destroy is called repeatedly or
      // races with finalize.
      boolean destroyed = this.destroyed.getAndSet(true);
      if (!destroyed) nativeDestroy(this.nativeRef);
    }
    protected void finalize() throws java.lang.Throwable
    {
      destroy();
      super.finalize();
    }

    @Override
    public void onTextChanged(String _text, com.lormerex.virtualkeyboard.EventType _changed)
    {
      native_onTextChanged(this.nativeRef, _text, _changed);
    }
    private native void native_onTextChanged(long _nativeRef, String _text, com.lormerex.virtualkeyboard.EventType _changed);

    private native void nativeDestroy(long _nativeRef);
  }
}
