package apple.awt;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Window;

/**
 * Stand-in for the host JDK's interface through which the native plug-in drives an applet frame.
 * getPeer() stands for the Component.getPeer() that the host JDK still has.
 */
public interface EmbeddableAppletFrame {
  void activateApplet();
  void initApplet();
  void startApplet();
  void stopApplet();
  void destroyApplet();
  AppletContext getAppletContext();
  Applet getApplet();
  int getStatus();
  long getCocoaParentView();

  default Object getPeer() {
    return new CWindow((Window) this);
  }
}
