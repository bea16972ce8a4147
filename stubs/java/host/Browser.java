package host;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import netscape.javascript.JSException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

/**
 * Stand-in for the browser behind the native plug-in, which the stand-in libAppletsInCocoa hands
 * every native call to. One page a view handle: it prints and keeps what the view receives, and
 * runs its JavaScript window with Rhino on one browser thread. A synchronous call waits there for
 * its result; any other gets it later, from that thread, through the JSObject's jsCallComplete.
 */
public class Browser {

  /** A page: what its view received, and its JavaScript window. */
  public static class Page {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final long view;
    private Scriptable window;

    private Page(long view) {
      this.view = view;
    }

    private void receive(String what) {
      System.out.println("view " + view + " received " + what);
      received.add(what);
    }
  }

  private static final Map<Long, Page> pages = new ConcurrentHashMap<>();
  private static final Map<Long, Page> jsObjects = new ConcurrentHashMap<>();
  private static final AtomicLong lastHandle = new AtomicLong();
  private static final ExecutorService browserThread = Executors.newSingleThreadExecutor(r -> {
    Thread t = new Thread(r, "browser");
    t.setDaemon(true);
    return t;
  });

  public static Page page(long view) {
    return pages.computeIfAbsent(view, Page::new);
  }

  /** Called by the native stand-in: op names the native call, handle its view or JSObject. */
  public static Object js(Object jsObject, String op, long handle, String url, String name,
                          int index, Object value, boolean sync) {
    switch (op) {
      case "loaded": page(handle).receive("applet loaded"); return null;
      case "status": page(handle).receive("status " + name); return null;
      case "document": page(handle).receive("document " + name + " target " + value); return null;
      case "finalize": jsObjects.remove(handle); return null;
    }
    Callable<Object> call = () -> run(op, handle, url, name, index, value);
    if (!sync) {
      browserThread.execute(() -> complete(jsObject, call));
      return null;
    }
    try {
      return browserThread.submit(call).get();
    } catch (ExecutionException e) {
      throw e.getCause() instanceof JSException ? (JSException) e.getCause() : new JSException(e.getCause());
    } catch (InterruptedException e) {
      throw new JSException(e);
    }
  }

  private static void complete(Object jsObject, Callable<Object> call) {
    Object result = null;
    try {
      result = call.call();
    } catch (Exception e) {
      System.err.println("browser: " + e);
    }
    try {
      Method done = jsObject.getClass().getDeclaredMethod("jsCallComplete", Object.class);
      done.setAccessible(true);
      done.invoke(jsObject, result);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  private static Object run(String op, long handle, String url, String name, int index, Object value) {
    Context cx = Context.enter();
    try {
      if (op.equals("create")) {
        Page page = page(handle);
        if (page.window == null) page.window = cx.initStandardObjects();
        page.receive("window from " + url);
        long jsObject = lastHandle.incrementAndGet();
        jsObjects.put(jsObject, page);
        return jsObject;
      }
      Page page = jsObjects.get(handle);
      page.receive(op + " " + (name != null ? name : index) + " from " + url);
      Scriptable window = page.window;
      switch (op) {
        case "eval": return toJava(cx.evaluateString(window, name, String.valueOf(url), 1, null));
        case "call":
          Object f = ScriptableObject.getProperty(window, name);
          if (!(f instanceof Function)) throw new JSException("no function " + name);
          Object[] args = (value == null ? new Object[0] : ((Object[]) value).clone());
          for (int i = 0; i < args.length; i++) args[i] = Context.javaToJS(args[i], window);
          return toJava(((Function) f).call(cx, window, window, args));
        case "getMember": return toJava(ScriptableObject.getProperty(window, name));
        case "setMember": ScriptableObject.putProperty(window, name, Context.javaToJS(value, window)); return null;
        case "removeMember": ScriptableObject.deleteProperty(window, name); return null;
        case "getSlot": return toJava(ScriptableObject.getProperty(window, index));
        case "setSlot": ScriptableObject.putProperty(window, index, Context.javaToJS(value, window)); return null;
        default: return Context.toString(window);
      }
    } catch (RhinoException e) {
      throw new JSException(e.getMessage());
    } finally {
      Context.exit();
    }
  }

  private static Object toJava(Object value) {
    if (value == Scriptable.NOT_FOUND || value instanceof Undefined) return null;
    if (value instanceof Wrapper) return ((Wrapper) value).unwrap();
    return value instanceof CharSequence ? value.toString() : value;
  }
}
