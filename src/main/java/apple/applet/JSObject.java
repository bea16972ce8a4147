/*
 * Wraps one native JavaScript object handle and forwards Java calls on it to native code. The
 * handle is made in the constructor and released in finalize(). Each operation except toString()
 * first checks whether the caller's access control context holds AllPermission and traces the
 * request. It then takes one of two paths. Off the event dispatch thread it calls the native
 * method in synchronous mode and returns its value directly. On the event thread it raises
 * fPerformingJSCall, calls native code asynchronously, pumps events until jsCallComplete() lowers
 * the flag, then takes the value from fJSResult.
 */
package apple.applet;

import apple.awt.EventDispatchAccess;

import java.awt.EventQueue;
import java.security.AccessControlContext;
import java.security.AccessControlException;
import java.security.AccessController;
import java.security.AllPermission;
import java.security.PrivilegedAction;

import netscape.javascript.JSException;

import sun.plugin.util.Trace;

/**
 * Subclass of netscape.javascript.JSObject; wrapper around,
 * and passthrough for, calls to JavaScript for AppletCocoa
 * applets. A native handle is passed in on construction, and
 * the call methods execute synchronously off the event thread,
 * or asynchronously while pumping events on the event thread.
 */
public class JSObject extends netscape.javascript.JSObject {

	/**
	 * Native object passed as the first argument to every native operation and to JSFinalize();
	 * assigned once, by the constructor.
	 */
	private long nativeJSObject = 0;

	static {
	// Runs the loads under this class's own privileges, so a caller further up the stack that
	// started class initialization does not limit System.load.
	AccessController.doPrivileged(new PrivilegedAction() {
      public Object run() {
          String pluginFolder     = "/Library/Internet Plug-Ins/";
          String libPathInsideBundle = "JavaPluginCocoa.bundle/Contents/MacOS/libAppletsInCocoa.jnilib";
          try {
              // The same relative path is first tried under the user's home directory; only if
              // that load throws is the plain system path tried.
              String userHomePath = System.getProperties().getProperty("user.home");
              System.load(userHomePath + pluginFolder + libPathInsideBundle);
          } catch (Throwable t0) {
              try {
                  System.load(pluginFolder + libPathInsideBundle);
              } catch (Throwable t1) {
                  // A failed second load is only reported, so class initialization still succeeds
                  // and the first native call fails instead.
                  System.err.println("*** EmbeddedAppletViewerContext: error loading JNI library: " + t1.toString());
              }
          }
          // PrivilegedAction needs a return value; none is used.
          return null;
      }
    });
	}

	/**
	 * Goes through the private overload, so on the event thread the constructor itself pumps
	 * events until native code finishes creating the object.
	 */
	public JSObject(long nativeHandle) {
	    nativeJSObject = JSCreateNativeJSObject(nativeHandle);
	}

	public Object call(String methodName, Object[] args)
	    throws JSException
	{
		// checkPermission throws AccessControlException when the context lacks AllPermission,
		// leaving isAllPermission false; the flag and the caller's URL go to native code with the
		// request.
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		// Trace arguments are strings, hence String.valueOf on the boolean.
		Trace.msgLiveConnectPrintln("jsobject.call", new Object[] {methodName, ctx.getURL(), String.valueOf(isAllPermission)});	
		Object result = null;

		try {
			synchronized (fJavaScriptDataLock) {
				// On the event thread the flag is raised before the native call. A completion that
				// arrives early then clears it for good instead of being overwritten, which would
				// leave the pump waiting forever. Only the event thread's pump reads the flag, so a
				// blocking call on another thread leaves it alone and cannot end that pump early.
				if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}

			// Here the native call is made with synchronous false, its return value is ignored,
			// and the result arrives through jsCallComplete() instead.
			if (EventQueue.isDispatchThread()) {
				JSObjectCall(nativeJSObject, ctx.getURL(), methodName, args, isAllPermission, false);
				// Blocks while still dispatching other events, so the event thread can serve the
				// native side until the call completes.
				pumpEventsWhilePerforming();

				synchronized (fJavaScriptDataLock) {
					// Read and cleared under the lock, so a later event-thread call does not
					// return this value.
					result = fJSResult;
					fJSResult = null;
				}
			} else {
				// With synchronous true the native side blocks this thread and returns the value
				// directly; the event thread stays free.
				result = JSObjectCall(nativeJSObject, ctx.getURL(), methodName, args, isAllPermission, true);
			}
		} finally {
			// Cleared even when the native call throws, so the next pump starts from a known
			// state; again only by the event thread.
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
		return result;
	}

	/**
	 * Same permission probe and two-path protocol as call(), with the script text sent in place of
	 * a method name and arguments.
	 */
	public Object eval(String s)
	    throws JSException
	{
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		Trace.msgLiveConnectPrintln("jsobject.eval.url.permission", new Object[] {s, ctx.getURL(), String.valueOf(isAllPermission)});	
		Object result = null;

		try {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}
			if (EventQueue.isDispatchThread()) {
				JSObjectEval(nativeJSObject, ctx.getURL(), s, isAllPermission, false);
				pumpEventsWhilePerforming();

				synchronized (fJavaScriptDataLock) {
					result = fJSResult;
					fJSResult = null;
				}
			} else {
				result = JSObjectEval(nativeJSObject, ctx.getURL(), s, isAllPermission, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
		return result;
	}

	/**
	 * Same two-path protocol as call(); the member name alone identifies what is read.
	 */
	public Object getMember(String name) 
	    throws JSException
	{
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		Trace.msgLiveConnectPrintln("jsobject.getMember", new Object[] {name, ctx.getURL(), String.valueOf(isAllPermission)});	
		Object result = null;

		try {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}
			if (EventQueue.isDispatchThread()) {
				JSObjectGetMember(nativeJSObject, ctx.getURL(), name, isAllPermission, false);
				pumpEventsWhilePerforming();

				synchronized (fJavaScriptDataLock) {
					result = fJSResult;
					fJSResult = null;
				}
			} else {
				result = JSObjectGetMember(nativeJSObject, ctx.getURL(), name, isAllPermission, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
		return result;
	}

	/**
	 * Same flag protocol as call(), but there is no value to collect, so on the event thread
	 * completion is marked only by the pump returning.
	 */
	public void setMember(String name, Object value) 
	    throws JSException
	{
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		Trace.msgLiveConnectPrintln("jsobject.setMember", new Object[] {name, ctx.getURL(), String.valueOf(isAllPermission)});	

		try {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}

			if (EventQueue.isDispatchThread()) {
				JSObjectSetMember(nativeJSObject, ctx.getURL(), name, value, isAllPermission, false);
				pumpEventsWhilePerforming();
			} else {
				JSObjectSetMember(nativeJSObject, ctx.getURL(), name, value, isAllPermission, true);
			} 
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
	}

	/**
	 * Like setMember(), no value is returned; completion on the event thread is marked only by the
	 * pump returning.
	 */
	public void removeMember(String name) 
	    throws JSException
	{
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		Trace.msgLiveConnectPrintln("jsobject.removeMember", new Object[] {name, ctx.getURL(), String.valueOf(isAllPermission)});	

		try {
			synchronized (fJavaScriptDataLock) {
			    if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}

			if (EventQueue.isDispatchThread()) {
				JSObjectRemoveMember(nativeJSObject, ctx.getURL(), name, isAllPermission, false);
				pumpEventsWhilePerforming();
			} else {
				JSObjectRemoveMember(nativeJSObject, ctx.getURL(), name, isAllPermission, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
	}

	/**
	 * The index goes to native code unchanged; only the trace converts it to a string.
	 */
	public Object getSlot(int index) 
	    throws JSException
	{
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		Trace.msgLiveConnectPrintln("jsobject.getSlot", new Object[] {String.valueOf(index), ctx.getURL(), String.valueOf(isAllPermission)});	
		Object result = null;

		try {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}

			if (EventQueue.isDispatchThread()) {
				JSObjectGetSlot(nativeJSObject, ctx.getURL(), index, isAllPermission, false);
				pumpEventsWhilePerforming();

				synchronized (fJavaScriptDataLock) {
					result = fJSResult;
					fJSResult = null;
				}
			} else {
				result = JSObjectGetSlot(nativeJSObject, ctx.getURL(), index, isAllPermission, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
		return result;
	}

	/**
	 * Index and value go to native code unchanged; as with setMember(), nothing is read back.
	 */
	public void setSlot(int index, Object value) 
	    throws JSException
	{
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}

		Trace.msgLiveConnectPrintln("jsobject.setSlot", new Object[] {String.valueOf(index), ctx.getURL(), String.valueOf(isAllPermission)});	

		try {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			}
			if (EventQueue.isDispatchThread()) {
				JSObjectSetSlot(nativeJSObject, ctx.getURL(), index, value, isAllPermission, false);
				pumpEventsWhilePerforming();
			} else {
				JSObjectSetSlot(nativeJSObject, ctx.getURL(), index, value, isAllPermission, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
	}

	/**
	 * Sends no URL and does no permission probe, unlike the other operations; the flag protocol is
	 * the same.
	 */
	public String toString() {
	    String result = null;

	    try {
			   synchronized (fJavaScriptDataLock) {
				   if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			   }

	       if (EventQueue.isDispatchThread()) {
			   JSObjectToString(nativeJSObject, false);
				pumpEventsWhilePerforming();

				synchronized (fJavaScriptDataLock) {
				   // The cast requires jsCallComplete() to have delivered a String or null for
				   // this call.
				   result = (String) fJSResult;
					 fJSResult = null;
				}
			} else {
			   result = JSObjectToString(nativeJSObject, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
		return result;
	}
	
	/**
	 * Releases the native object when the collector finalizes this wrapper, then runs the
	 * superclass finalizer.
	 */
	public void finalize() throws Throwable {
		JSFinalize(nativeJSObject);
		super.finalize();
	}

	/**
	 * Creates the native object from the given handle with the same permission probe and two-path
	 * protocol as the public operations.
	 */
	private long JSCreateNativeJSObject(long nativeHandle) {
		SecurityContext ctx = SecurityContext.getCurrentSecurityContext();
		boolean isAllPermission = false;
                try {
                    AccessControlContext acc = ctx.getAccessControlContext();
	            acc.checkPermission(new AllPermission());
		    isAllPermission = true;
	        } catch (AccessControlException e) {}
		long result = 0;

	    try {
			   synchronized (fJavaScriptDataLock) {
				   if (EventQueue.isDispatchThread()) fPerformingJSCall = true;
			   }

	       if (EventQueue.isDispatchThread()) {
			   JSCreateNativeJSObject(ctx.getURL(), nativeHandle, isAllPermission, false);
				pumpEventsWhilePerforming();

				synchronized (fJavaScriptDataLock) {
				   // Unboxing requires fJSResult to hold a Long at this point.
				   result = (Long) fJSResult;
					 fJSResult = null;
				}
			} else {
			   result = JSCreateNativeJSObject(ctx.getURL(), nativeHandle, isAllPermission, true);
			}
		} finally {
			synchronized (fJavaScriptDataLock) {
				if (EventQueue.isDispatchThread()) fPerformingJSCall = false;
			}
		}
		return result;
	}
	
	/**
	 * In each native method the final boolean is true when called off the event thread and false
	 * on it.
	 */
	private native long JSCreateNativeJSObject(String docURL, long nativeHandle, boolean isAllPermission, boolean synchronous);
	private native void JSFinalize(long nativeObject);
	private native Object JSObjectCall(long nativeObject, String url, String methodName, Object[] args, boolean isAllPermission, boolean synchronous) throws JSException;
	private native Object JSObjectEval(long nativeObject, String url, String script, boolean isAllPermission, boolean synchronous) throws JSException;
	private native Object JSObjectGetMember(long nativeObject, String url, String name, boolean isAllPermission, boolean synchronous) throws JSException;
	private native void JSObjectSetMember(long nativeObject, String url, String name, Object value, boolean isAllPermission, boolean synchronous) throws JSException;
	private native void JSObjectRemoveMember(long nativeObject, String url, String name, boolean isAllPermission, boolean synchronous) throws JSException ;
	private native Object JSObjectGetSlot(long nativeObject, String url, int index, boolean isAllPermission, boolean synchronous) throws JSException;
	private native void JSObjectSetSlot(long nativeObject, String url, int index, Object value, boolean isAllPermission, boolean synchronous) throws JSException;
	private native String JSObjectToString(long nativeObject, boolean synchronous);

	/**
	 * Completion callback for the asynchronous path: lowering the flag and storing the result
	 * under one lock means that once the pump sees false, the result is already in fJSResult.
	 */
	private void jsCallComplete(Object result) {
		synchronized (fJavaScriptDataLock) {
			fPerformingJSCall = false;
			fJSResult = result;
		}
	}

	/**
	 * Guards fPerformingJSCall and fJSResult, which are written by the calling thread and by
	 * jsCallComplete().
	 */
	private Object fJavaScriptDataLock = new Object();
	/**
	 * True while an event-thread operation waits in pumpEventsWhilePerforming(); lowered by
	 * jsCallComplete() or by the operation's finally block.
	 */
	private boolean fPerformingJSCall = false;
	/**
	 * Holds one completed asynchronous result until the waiting operation reads and clears it.
	 */
	private Object fJSResult = null;

	/* Pump events on this thread until the pending JavaScript call completes.
	 */
	private void pumpEventsWhilePerforming() {
		// Pumps events under this class's privileges, not those of the code that called the
		// JavaScript operation.
		AccessController.doPrivileged(new PrivilegedAction() {
		    public Object run() {
			new EventDispatchAccess () {
				// Condition checked by pumpEventsAndWait(); pumping goes on while it returns true,
				// so a false from jsCallComplete() ends the wait.
				public boolean evaluate() {
					boolean result;
					synchronized (fJavaScriptDataLock) {
						result = fPerformingJSCall;
					}
					return result;
				}
			}.pumpEventsAndWait();
			return null;
		    }
	    });
	}
}
