package apple.applet;

import apple.awt.CWindow;
import apple.awt.EmbeddableAppletFrame;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import sun.applet.AppletEvent;
import sun.applet.AppletListener;
import sun.applet.AppletPanel;
import sun.awt.PeerEvent;
import sun.awt.SunToolkit;
import sun.plugin.AppletViewer;

/**
 * An EmbeddedAppletViewer is the frame hosting one embedded applet in the page,
 * attached to a native Cocoa parent view.
 */
public class EmbeddedAppletViewer extends Frame
implements EmbeddableAppletFrame, AppletListener {

  ///////////////////////////////////////////////////////
  // OBJECT MEMBERS
  ///////////////////////////////////////////////////////
  long   cocoaParentView;
  URL    url;
  AppletViewer panel;

  /**
   * Create an EmbeddedAppletViewer wrapping a new applet panel
   * @param cocoaView The native parent view
   * @param docURL The URL of the applet's containing document
   * @param attsAndParams The applet attributes and parameters
   */
  public EmbeddedAppletViewer(long cocoaView, URL docURL, Hashtable attsAndParams) {
    cocoaParentView = cocoaView;
    this.url = docURL;
    // The panel is created from the document URL and attributes. It is added and listened to
    // before anything else, so the load-completed event reaches appletStateChanged.
    panel = new EmbeddedAppletViewerPanel(docURL, attsAndParams);
    add(panel);
    panel.addAppletListener(this);
    // Pins the panel at the frame's origin at its own current size.
    panel.setBounds(0, 0, panel.getWidth(), panel.getHeight());

    // The context keeps this viewer rather than a copy of the view pointer, so it sees the zero
    // set by destroyApplet.
    EmbeddedAppletViewerContext context = new EmbeddedAppletViewerContext(this);
    panel.setAppletContext(context);
  }

  /**
   * Returns the frame's bounds with the location replaced by the
   * peer's location on screen.
   */
  public Rectangle getBounds() {
  	// Only the location comes from the peer; width and height stay the frame's own. Needs a
  	// displayable frame whose peer is a CWindow.
  	Rectangle r = super.getBounds();
    CWindow peer = (CWindow)getPeer();
	  Point locOnScreen = peer.getLocationOnScreen();
	  r.x = locOnScreen.x;
	  r.y = locOnScreen.y;
  	return r;
	}
	
  /**
   * Once an applet exists, the frame itself is not validated here. Only the applet is, later, on
   * its own AppContext's event queue.
   */
  public void validate() {
    final Applet applet = (panel!=null ? panel.getApplet() : null);
    if (applet==null) {
      super.validate();
      return;
    }

    // Validate the applet on its own AppContext's event thread
    Runnable r = new Runnable() {
      public void run() {
        applet.validate();
      }
    };

	  // Posting returns at once, so validate() never waits for the applet's layout.
	  SunToolkit.postEvent(SunToolkit.targetToAppContext(applet),
	    new PeerEvent(applet, r, PeerEvent.PRIORITY_EVENT));
  }

  private String[] splitSeparator(String separator, String str) {
    int    tokenStart=0;
    int    tokenEnd  =0;

    Vector v = new Vector();
    while ((tokenEnd=str.indexOf(separator, tokenStart)) != -1) {
      v.addElement(str.substring(tokenStart, tokenEnd));
      tokenStart = tokenEnd+1;
    }
    v.addElement(str.substring(tokenStart));
    String[] retVal = new String[v.size()];
    v.copyInto(retVal);

    return retVal;
  }


  ///////////////////////////////////////////////////////
  // EMBEDDEABLEAPPLETFRAME
  ///////////////////////////////////////////////////////
  /**
   * pack() and show() this frame, activating the applet.
   */
  public void activateApplet() {
    // Pack before showing, so the frame takes the panel's preferred size.
    pack();    
    setVisible(true);
  }
  
  /**
   * init() the applet
   */
  public void initApplet() {
    panel.appletInit();
  }
  
  /**
   * start() the applet
   */
  public void startApplet() {
    panel.appletStart();
  }
  
  /**
   * stop() the applet
   */
  public void stopApplet() {
    panel.appletStop();
  }
  
  /**
   * destroy() the applet & this frame
   */
  public void destroyApplet() {
    // Zeroed first, so showDocument and showStatus on the context are dropped from here on.
    cocoaParentView = 0;
    panel.appletDestroy();

    dispose();
  }
  
  /**
   * Get a reference to the applet's AppletContext
   */
  public AppletContext getAppletContext() {
    return panel.getAppletContext();
  }
  
  /**
   * Get a reference to the applet
   */
  public Applet getApplet() {
    return panel.getApplet();
  }
  
  /**
   * Returns the panel's loading status
   */
  public int getStatus() {
    return panel.getLoadingStatus();
  }

  public long getCocoaParentView() {
    return cocoaParentView;
  }
  
  private native void notifyAppletLoaded(long cocoaView);


  ///////////////////////////////////////////////////////
  // APPLETLISTENER
  ///////////////////////////////////////////////////////
  public void appletStateChanged(AppletEvent evt) {
    switch(evt.getID()) {
      // Passes the current parent view, which is zero if destroyApplet already ran.
      case AppletPanel.APPLET_LOADING_COMPLETED:
        notifyAppletLoaded(getCocoaParentView());
    }
  }
}
