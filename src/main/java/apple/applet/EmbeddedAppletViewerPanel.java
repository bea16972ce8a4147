package apple.applet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

import sun.plugin.AppletViewer;

/**
 * The applet panel of an EmbeddedAppletViewer: the document base and code base of the page, and
 * the tag's attributes and parameters, looked up by name in any case.
 */
public class EmbeddedAppletViewerPanel extends AppletViewer {

  private URL documentBase;
  private URL codeBase;
  private Hashtable<String, String> atts = new Hashtable<String, String>();

  public EmbeddedAppletViewerPanel(URL docURL, Hashtable attsAndParams) {
    documentBase = docURL;
    for (Object o : attsAndParams.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      atts.put(((String) e.getKey()).toLowerCase(), (String) e.getValue());
    }
    try {
      // The code base is a folder: the tag's codebase, else the document's own folder.
      String cb = getParameter("codebase");
      codeBase = new URL(docURL, cb == null ? "." : (cb.endsWith("/") ? cb : cb + "/"));
    } catch (MalformedURLException e) {
      throw new IllegalArgumentException("bad codebase", e);
    }
  }

  public String getParameter(String name) {
    return atts.get(name.toLowerCase());
  }

  public URL getDocumentBase() {
    return documentBase;
  }

  public URL getCodeBase() {
    return codeBase;
  }
}
