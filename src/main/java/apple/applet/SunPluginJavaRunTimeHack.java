package apple.applet;

import sun.plugin.AppletViewer;
import sun.plugin.JavaRunTime;

/**
 * Subclass of JavaRunTime used to reach its initEnvironment() and set up
 * the plugin runtime environment.
 */
class SunPluginJavaRunTimeHack extends JavaRunTime {

  /**
   * JavaRunTime's environment is set up before AppletViewer's; reached once via the factory's
   * initProperties.
   */
  public static void initSunPluginJavaRunTime() {

    // Java home, an empty second argument, and the user's home directory
      JavaRunTime.initEnvironment(System.getProperty("java.home"), "", System.getProperty("user.home"));

      AppletViewer.initEnvironment(17);
  }

}
