/*
 * Callback reporting that engine initialization finished, with a result code. Its private proxy
 * relays the code to native code through a nonzero handle and releases that handle once.
 */
package com.lormerex.vuforiaprovider;

public abstract class InitiateCallback {

	public abstract void onInitiateReady(int result);
	
	 /**
	   * Native accessor to interact with the java implementation
	   */
	  private static final class CppProxy extends InitiateCallback
	  {
	    private CppProxy(long nativeRef)
	    {
	      // Zero is rejected, so the proxy never holds an empty handle.
	      if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
	      this.nativeRef = nativeRef;
	    }

	    private final long nativeRef;
	    private final java.util.concurrent.atomic.AtomicBoolean destroyed = new java.util.concurrent.atomic.AtomicBoolean(false);

	    public void destroy()
	    {
	      // getAndSet ensures nativeDestroy runs at most once, whether it is reached from destroy
	      // or from finalize.
	      boolean destroyed = this.destroyed.getAndSet(true);
	      if (!destroyed) nativeDestroy(this.nativeRef);
	    }
	    protected void finalize() throws java.lang.Throwable
	    {
	      destroy();
	      super.finalize();
	    }

	    @Override
	    public void onInitiateReady(int result)
	    {
	      native_onInitiateReady(this.nativeRef, result);
	    }
	    private native void native_onInitiateReady(long _nativeRef, int result);

	    private native void nativeDestroy(long _nativeRef);
	  }
}
