package sun.plugin.util;

import java.util.Arrays;

/** Stand-in for the plug-in runtime's trace: a LiveConnect message is printed with its arguments. */
public class Trace {

  public static void msgLiveConnectPrintln(String key, Object[] args) {
    System.out.println("liveconnect: " + key + " " + Arrays.toString(args));
  }
}
