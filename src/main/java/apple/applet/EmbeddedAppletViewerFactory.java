package apple.applet;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import sun.plugin.AppletViewer;

/**
 * EmbeddedAppletViewerFactory creates the EmbeddedAppletViewer frame for an applet in a native view.
 */
public class EmbeddedAppletViewerFactory {

  /**
   * Set only after both setup calls return. A throw leaves it false, so the next viewer retries
   * setup. Not synchronized.
   */
  private static boolean sPropsInited = false;

  /**
   * Create an EmbeddedAppletViewer for the given native parent view.
   * @param parentView a pointer to the native applet's NSView
   * @param docbase applet's document base
   * @param attsAndParams Hashtable containing the applet attributes and parameters
   * @return the viewer, or null if it could not be created
   */
  public static EmbeddedAppletViewer createEmbeddedAppletViewer(long parentView, String docbase, Hashtable attsAndParams) {
    // Any failure, including Errors, is logged and yields null, so callers must check the result.
    EmbeddedAppletViewer viewer = null;
    try {
      // Runtime setup must precede the first viewer, since the panel is built inside its
      // constructor.
      initProperties();
      URL docURL = new URL(docbase);   
      viewer = new EmbeddedAppletViewer(parentView, docURL, attsAndParams);
      docURL = null;
    } catch (MalformedURLException badURLe) {
      System.err.println("EmbeddedAppletLoader: bad document URL");
    } catch (Throwable t) {
      System.err.println("EmbeddedAppletViewerFactory: caught exception");
      t.printStackTrace();
    }
    
    return viewer;
  }
  
  /**
   * One-time setup of the plugin version properties and runtime environment.
   */
  private static void initProperties() {
    if (!sPropsInited) {
      AppletViewer.setupVersionProperties();
      SunPluginJavaRunTimeHack.initSunPluginJavaRunTime();
      sPropsInited = true;
    }
  }

}
