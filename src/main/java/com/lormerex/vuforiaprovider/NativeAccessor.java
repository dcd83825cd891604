/*
 * Hands a VuforiaProvider implementation to native code through the static onCreate. The private
 * proxy only owns a native handle; it refuses zero and frees the handle once, on destroy or at
 * finalization.
 */
package com.lormerex.vuforiaprovider;

public abstract class NativeAccessor {
	
	public static native void onCreate(VuforiaProvider vuforiaProvider);

	  /**
	   * Native accessor to interact with the java implementation
	   */
	  private static final class CppProxy extends NativeAccessor
	  {
	    private CppProxy(long nativeRef)
	    {
	      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
	      this.nativeRef = nativeRef;
	    }

	    private final long nativeRef;
	    private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

	    public void destroy()
	    {
	      boolean destroyed = this.destroyed.getAndSet(true);
	      if (!destroyed) nativeDestroy(this.nativeRef);
	    }
	    /**
	     * Finalization reuses destroy, so a proxy that was never destroyed still releases its
	     * handle when collected, and the flag prevents a double release.
	     */
	    protected void finalize() throws java.lang.Throwable
	    {
	      destroy();
	      super.finalize();
	    }
	    private native void nativeDestroy(long _nativeRef);
	  }
	}
