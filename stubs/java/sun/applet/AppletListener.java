package sun.applet;

import java.util.EventListener;

/** Stand-in for the plug-in runtime's listener to an applet panel. */
public interface AppletListener extends EventListener {
  void appletStateChanged(AppletEvent evt);
}
