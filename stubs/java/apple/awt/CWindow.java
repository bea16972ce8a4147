package apple.awt;

import java.awt.Point;
import java.awt.Window;

/**
 * Stand-in for the host JDK's Cocoa window peer: only the location on screen that the viewer asks
 * of it, answered from the window it stands over.
 */
public class CWindow {

  private final Window window;

  public CWindow(Window window) {
    this.window = window;
  }

  /**
   * The window's location on screen while it shows; before that (the peer is still being made)
   * its own location.
   */
  public Point getLocationOnScreen() {
    return window.isShowing() ? window.getLocationOnScreen() : window.getLocation();
  }
}
