package sun.applet;

import java.util.EventObject;

/** Stand-in for the plug-in runtime's applet event: a source and an id. */
public class AppletEvent extends EventObject {

  private final int id;

  public AppletEvent(Object source, int id) {
    super(source);
    this.id = id;
  }

  public int getID() {
    return id;
  }
}
