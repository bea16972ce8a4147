package sun.plugin;

/** Stand-in for the plug-in runtime's environment set-up, which belongs to the host. */
public class JavaRunTime {

  public static void initEnvironment(String javaHome, String extra, String userHome) {
  }
}
