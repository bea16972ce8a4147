/*
 * Each test gets its own view handle and builds a viewer through EmbeddedAppletViewerFactory, as
 * the host would. It then drives the lifecycle and JavaScript calls, and checks two things: the
 * applet's own record of calls, and the lines that Browser's page for that view received. The
 * @After method disposes whatever viewer the test made.
 */
package apple.applet;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import host.Browser;
import netscape.javascript.JSException;
import org.junit.After;
import org.junit.Test;
import sun.plugin.AppletViewer;

/**
 * What the host and the applet do with a viewer, through the factory as the host calls it; the
 * view is the stand-in browser's page.
 */
public class EmbeddedAppletViewerTest {

  /**
   * JUnit makes a new instance for each test method, so the handles run 101, 102, and so on.
   * Browser keeps its pages in a static map by handle, so no test sees another test's received
   * lines.
   */
  private static long lastView = 100;
  private final long view = ++lastView;
  private EmbeddedAppletViewer viewer;

  private EmbeddedAppletViewer viewer() {
    Hashtable<String, String> atts = new Hashtable<>();
    // The keys are in mixed case ("CODE", "Width") because the panel lowercases them; lookups by
    // "code" and "width" must still find them.
    atts.put("CODE", "TestApplet");
    atts.put("codebase", "applet");
    atts.put("Width", "200");
    atts.put("height", "100");
    // The relative codebase "applet" resolves against target/page.html to the folder
    // target/applet/, where TestApplet has to be found.
    String docbase = new File("target/page.html").getAbsoluteFile().toURI().toString();
    return viewer = EmbeddedAppletViewerFactory.createEmbeddedAppletViewer(view, docbase, atts);
  }

  private List<String> received() {
    return Browser.page(view).received;
  }

  /**
   * The viewer's own URLClassLoader loads the applet from the code base, so the test cannot name
   * its type and reads its public fields by reflection.
   */
  private Object applet(String field) throws Exception {
    return viewer.getApplet().getClass().getField(field).get(viewer.getApplet());
  }

  @After
  public void dispose() {
    // The viewer stays null when a test fails before calling viewer().
    if (viewer != null) viewer.dispose();
  }

  @Test
  public void createsViewerWithContextAndRefusesBadDocumentURL() {
    assertTrue(viewer().getAppletContext() instanceof EmbeddedAppletViewerContext);
    PrintStream err = System.err;
    ByteArrayOutputStream captured = new ByteArrayOutputStream();
    // Standard error is swapped only for this call and restored in finally, so only the factory's
    // complaint about "no url" is captured.
    System.setErr(new PrintStream(captured));
    try {
      assertNull(EmbeddedAppletViewerFactory.createEmbeddedAppletViewer(view, "no url", new Hashtable()));
    } finally {
      System.setErr(err);
    }
    assertTrue(captured.toString().contains("bad document URL"));
  }

  @Test
  public void activateSizesFrameToTagAndShowsIt() {
    viewer().activateApplet();
    assertTrue(viewer.isShowing());
    // 200 by 100 comes from the "Width" and "height" attributes above.
    assertEquals(new java.awt.Dimension(200, 100), viewer.panel.getSize());
  }

  @Test
  public void getBoundsGivesScreenLocationWithFrameSize() {
    viewer().activateApplet();
    assertEquals(new java.awt.Rectangle(viewer.getLocationOnScreen(), viewer.getSize()), viewer.getBounds());
  }

  @Test
  public void lifecycleReachesAppletAndDestroyDisposes() throws Exception {
    viewer().activateApplet();
    viewer.initApplet();
    assertEquals("TestApplet", viewer.getApplet().getClass().getName());
    assertEquals(AppletViewer.STATUS_LOADED, viewer.getStatus());
    assertEquals(view, viewer.getCocoaParentView());
    // At this point only the loading event has reached the view; init() itself sends nothing to
    // the page.
    assertEquals(Arrays.asList("applet loaded"), received());
    viewer.startApplet();
    viewer.stopApplet();
    viewer.destroyApplet();
    assertEquals(Arrays.asList("init", "start", "stop", "destroy"), applet("calls"));
    assertFalse(viewer.isDisplayable());
    // After destroy the frame is no longer displayable and the parent view handle reads 0.
    assertEquals(0, viewer.getCocoaParentView());
  }

  @Test
  public void validatePostsAppletValidateToEventThread() throws Exception {
    viewer().initApplet();
    viewer.validate();
    // The event queue is first in, first out, so waiting on an empty task makes sure the validate
    // posted earlier has already run.
    EventQueue.invokeAndWait(() -> { });
    assertEquals(Boolean.TRUE, applet("validatedOnEventThread"));
  }

  @Test
  public void documentAndStatusReachViewUntilDestroy() throws Exception {
    EmbeddedAppletViewerContext context = (EmbeddedAppletViewerContext) viewer().getAppletContext();
    // A call without a target reaches the view as "target null".
    context.showDocument(new URL("http://example.org/a"));
    context.showDocument(new URL("http://example.org/b"), "_blank");
    context.showStatus("busy");
    viewer.destroyApplet();
    // This status comes after destroy and is expected not to reach the view.
    context.showStatus("gone");
    assertEquals(Arrays.asList("document http://example.org/a target null",
        "document http://example.org/b target _blank", "status busy"), received());
  }

  @Test
  public void appletCallsReachPageWithItsURL() throws Exception {
    viewer().initApplet();
    viewer.startApplet();
    String codeBase = new File("target/applet").getAbsoluteFile().toURI().toString();
    // The URL reported is the location of the applet class's code source, which SecurityContext
    // finds on the stack. That location is the code base folder, not the page.
    assertTrue(received().contains("setMember appletState from " + codeBase));
    // A new JSObject on the same view sees the member, because every JSObject of a page shares
    // that page's one window.
    assertEquals("started", new JSObject(view).getMember("appletState"));
  }

  @Test
  public void javaScriptOffTheEventThread() {
    // These calls run on the test thread, not the event thread, so each one waits for its result
    // from the browser thread.
    netscape.javascript.JSObject window = ((EmbeddedAppletViewerContext) viewer().getAppletContext()).getJSObject();
    assertEquals(42, ((Number) window.eval("6*7")).intValue());
    window.eval("function add(a, b) { return a + b; }");
    assertEquals(5, ((Number) window.call("add", new Object[] {2, 3})).intValue());
    window.setMember("m", "v");
    assertEquals("v", window.getMember("m"));
    window.removeMember("m");
    assertNull(window.getMember("m"));
    window.setSlot(3, "s");
    assertEquals("s", window.getSlot(3));
    assertEquals("[object Object]", window.toString());
    try {
      // The text cannot be parsed, so Rhino fails and the error comes back as a JSException.
      window.eval("no such thing");
      fail();
    } catch (JSException expected) {
    }
  }

  @Test
  public void javaScriptOnTheEventThreadPumpsUntilComplete() throws Exception {
    Object[] results = new Object[4];
    // The script busy-waits for 300 ms, which holds the single browser thread for that long.
    String slow = "var t = Date.now(); while (Date.now() - t < 300); ";
    EventQueue.invokeAndWait(() -> {
      JSObject window = new JSObject(view);
      results[0] = window.eval("6*7");
      // This task can only run while the event thread is inside the calls below, so results[1]
      // proves that they pump events while they wait.
      EventQueue.invokeLater(() -> results[1] = "pumped");
      window.setMember("m", "v");
      results[2] = window.getMember("m");
      // A blocking call from another thread that ends while this thread waits for its own.
      new Thread(() -> window.eval(slow + "'background'")).start();
      while (received().stream().noneMatch(r -> r.startsWith("eval " + slow))) Thread.yield();
      // This eval is queued behind the background one. The expected "event thread" shows that the
      // call got back its own result, not the one that finished first.
      results[3] = window.eval(slow + "'event thread'");
    });
    assertEquals(42, ((Number) results[0]).intValue());
    assertEquals("pumped", results[1]);
    assertEquals("v", results[2]);
    assertEquals("event thread", results[3]);
  }
}
