package apple.applet;

import java.net.URL;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.CodeSource;

/**
 * The security context of a call into JavaScript: the caller's AccessControlContext, and the
 * URL of the code that made the call, the nearest class on the stack that another class loader
 * than this code's own loaded (the applet's); the JDK's own classes are passed over.
 */
class SecurityContext {

  private AccessControlContext acc;
  private String url;

  private SecurityContext(AccessControlContext acc, String url) {
    this.acc = acc;
    this.url = url;
  }

  public static SecurityContext getCurrentSecurityContext() {
    final ClassLoader own = SecurityContext.class.getClassLoader();
    Class caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
        .walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
            .filter(c -> c.getClassLoader() != own && c.getClassLoader() != null)
            .findFirst().orElse(null));
    CodeSource source = (caller == null ? null : caller.getProtectionDomain().getCodeSource());
    URL location = (source == null ? null : source.getLocation());
    return new SecurityContext(AccessController.getContext(),
        location == null ? null : location.toString());
  }

  public AccessControlContext getAccessControlContext() {
    return acc;
  }

  public String getURL() {
    return url;
  }
}
