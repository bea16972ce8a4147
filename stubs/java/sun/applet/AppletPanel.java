package sun.applet;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Panel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the plug-in runtime's applet panel: it holds the applet, keeps its listeners and
 * sends them its events.
 */
public abstract class AppletPanel extends Panel implements AppletStub {

  /** Sent when the applet is loaded, before its init(). */
  public static final int APPLET_LOADING_COMPLETED = 51236;

  protected Applet applet;
  private final List<AppletListener> listeners = new CopyOnWriteArrayList<>();

  protected AppletPanel() {
    super(new BorderLayout());
  }

  public Applet getApplet() {
    return applet;
  }

  public void addAppletListener(AppletListener listener) {
    listeners.add(listener);
  }

  protected void dispatchAppletEvent(int id) {
    AppletEvent evt = new AppletEvent(this, id);
    for (AppletListener listener : listeners) {
      listener.appletStateChanged(evt);
    }
  }
}
