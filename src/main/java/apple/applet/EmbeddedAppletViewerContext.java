package apple.applet;

import java.net.URL;

import sun.plugin.viewer.context.DefaultPluginAppletContext;

/**
 * EmbeddedAppletViewerContext is a thin AppletContext wrapper around an
 * EmbeddedAppletViewer. Calls such as showDocument() are forwarded natively
 * to the viewer's Cocoa parent view.
 */
public class EmbeddedAppletViewerContext extends DefaultPluginAppletContext {

  private EmbeddedAppletViewer viewer;

  // Load the JNI library from the user's plug-in folder, falling back to the system one.
  static {
    String pluginFolder     = "/Library/Internet Plug-Ins/";
    String libPathInsideBundle = "JavaPluginCocoa.bundle/Contents/MacOS/libAppletsInCocoa.jnilib";
    try {
      String userHomePath = System.getProperties().getProperty("user.home");
      // pluginFolder starts with a slash, so this gives "<home>/Library/Internet
      // Plug-Ins/JavaPluginCocoa.bundle/...".
      System.load(userHomePath + pluginFolder + libPathInsideBundle);
    } catch (Throwable t0) {
      try {
        System.load(pluginFolder + libPathInsideBundle);
      } catch (Throwable t1) {
        System.err.println("*** EmbeddedAppletViewerContext: error loading JNI library: " + t1.toString());
      }
    }
  }

  public EmbeddedAppletViewerContext(EmbeddedAppletViewer v) {
    viewer= v;
  }

  private native void showDocument(long cocoaView, String urlString, String target);

  public void showDocument(URL url) {
    showDocument(url, null);
  }
  
  public void showDocument(URL url, String target) {
    // Zero means the viewer was destroyed; the request is silently dropped. The one-argument form
    // arrives here with a null target.
    long cocoaView = viewer.getCocoaParentView();
    if (cocoaView != 0) showDocument(cocoaView, url.toString(), target);
  }

  private native void showStatus(long cocoaView, String status);

  public void showStatus(String status) {
    long cocoaView = viewer.getCocoaParentView();
    if (cocoaView != 0) showStatus(cocoaView, status);
  }

  public void setAppletContextHandle(int handle) {
    // not used
  }

  public netscape.javascript.JSObject getJSObject() {
    // Each call builds a new JSObject, and with it a new native object.
    return new JSObject(viewer.getCocoaParentView());
  }

}
