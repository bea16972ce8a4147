package apple.awt;

import java.awt.EventQueue;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import javax.swing.Timer;

/**
 * Stand-in for the host JDK's event pump: pumpEventsAndWait() keeps dispatching events on the
 * event thread for as long as evaluate() is true.
 */
public abstract class EventDispatchAccess {

  public abstract boolean evaluate();

  public void pumpEventsAndWait() {
    EventQueue queue = Toolkit.getDefaultToolkit().getSystemEventQueue();
    SecondaryLoop loop = queue.createSecondaryLoop();
    // The check runs among the pumped events, so it can only end a loop that has been entered.
    Timer check = new Timer(5, e -> { if (!evaluate()) loop.exit(); });
    check.start();
    loop.enter();
    check.stop();
  }
}
