import java.applet.Applet;
import java.awt.EventQueue;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import apple.applet.EmbeddedAppletViewerContext;

/**
 * A small applet for the tests and the example: it keeps and prints the lifecycle calls it gets;
 * on start it tells the page's status line and sets appletState on the page's window.
 */
public class TestApplet extends Applet {

  public final List<String> calls = new CopyOnWriteArrayList<>();
  public volatile Boolean validatedOnEventThread;

  private void called(String name) {
    calls.add(name);
    System.out.println("applet " + name);
  }

  public void init() {
    called("init");
  }

  public void start() {
    called("start");
    getAppletContext().showStatus("started");
    ((EmbeddedAppletViewerContext) getAppletContext()).getJSObject().setMember("appletState", "started");
  }

  public void stop() {
    called("stop");
  }

  public void destroy() {
    called("destroy");
  }

  public void validate() {
    validatedOnEventThread = EventQueue.isDispatchThread();
    super.validate();
  }
}
