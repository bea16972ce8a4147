package sun.plugin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Dimension;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import sun.applet.AppletPanel;

/**
 * Stand-in for the plug-in runtime's applet viewer panel: it loads the applet named by the tag's
 * code attribute from the code base and its archive jars, through a class loader of its own, and
 * runs its lifecycle.
 */
public abstract class AppletViewer extends AppletPanel {

  public static final int STATUS_NONE = 0;
  public static final int STATUS_LOADING = 1;
  public static final int STATUS_LOADED = 2;
  public static final int STATUS_ERROR = 3;

  private AppletContext appletContext;
  private volatile int loadingStatus = STATUS_NONE;
  private volatile boolean active;

  /** The runtime's version properties belong to the host; nothing to set here. */
  public static void setupVersionProperties() {
  }

  /** The runtime's environment belongs to the host; nothing to set here. */
  public static void initEnvironment(int type) {
  }

  public void setAppletContext(AppletContext context) {
    appletContext = context;
  }

  public AppletContext getAppletContext() {
    return appletContext;
  }

  public int getLoadingStatus() {
    return loadingStatus;
  }

  public Dimension getPreferredSize() {
    return new Dimension(size("width"), size("height"));
  }

  private int size(String name) {
    try {
      return Integer.parseInt(getParameter(name).trim());
    } catch (RuntimeException e) {
      return 0;
    }
  }

  public boolean isActive() {
    return active;
  }

  /** The applet's own size is the host view's business. */
  public void appletResize(int width, int height) {
  }

  public void appletInit() {
    loadingStatus = STATUS_LOADING;
    try {
      List<URL> path = new ArrayList<>();
      path.add(getCodeBase());
      String archive = getParameter("archive");
      if (archive != null) {
        for (String jar : archive.split(",")) {
          path.add(new URL(getCodeBase(), jar.trim()));
        }
      }
      ClassLoader loader = new URLClassLoader(path.toArray(new URL[0]), getClass().getClassLoader());
      String code = getParameter("code").replaceFirst("\\.class$", "");
      applet = (Applet) loader.loadClass(code).getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      loadingStatus = STATUS_ERROR;
      System.err.println("AppletViewer: cannot load the applet: " + e);
      return;
    }
    applet.setStub(this);
    add(applet);
    validate();
    loadingStatus = STATUS_LOADED;
    dispatchAppletEvent(APPLET_LOADING_COMPLETED);
    applet.init();
  }

  public void appletStart() {
    if (applet != null) {
      active = true;
      applet.start();
    }
  }

  public void appletStop() {
    if (applet != null) {
      active = false;
      applet.stop();
    }
  }

  public void appletDestroy() {
    if (applet != null) {
      applet.destroy();
    }
  }
}
