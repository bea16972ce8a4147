package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;

import apple.applet.EmbeddedAppletViewer;
import apple.applet.EmbeddedAppletViewerFactory;

/**
 * Stand-in for the native plug-in's part: it makes a viewer for a view handle, a document URL and
 * the tag's attributes (name=value ...), runs the applet until standard input gives a line or
 * ends, then stops and destroys it.
 */
public class Main {

  public static void main(String[] args) throws Exception {
    Hashtable<String, String> atts = new Hashtable<>();
    for (int i = 2; i < args.length; i++) {
      int eq = args[i].indexOf('=');
      atts.put(args[i].substring(0, eq), args[i].substring(eq + 1));
    }
    EmbeddedAppletViewer viewer =
        EmbeddedAppletViewerFactory.createEmbeddedAppletViewer(Long.parseLong(args[0]), args[1], atts);
    if (viewer == null) System.exit(1);
    viewer.activateApplet();
    viewer.initApplet();
    viewer.startApplet();
    System.out.println("status " + viewer.getStatus() + ", applet " + viewer.getApplet()
        + ", bounds " + viewer.getBounds());
    new BufferedReader(new InputStreamReader(System.in)).readLine();
    viewer.stopApplet();
    viewer.destroyApplet();
    System.exit(0);
  }
}
