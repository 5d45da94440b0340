package obnotia.administration;

import java.lang.reflect.Method;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.extension.ExtensionContext;
import org.junit.jupiter.api.extension.InvocationInterceptor;
import org.junit.jupiter.api.extension.ReflectiveInvocationContext;

/**
 * Runs each test on Swing's event thread, where the editor posts its own tasks, so that they and the test
 * never lay the same views out at once.
 */
public class OnEventThread implements InvocationInterceptor {
   public void interceptTestMethod(Invocation<Void> invocation, ReflectiveInvocationContext<Method> context,
         ExtensionContext extension) throws Throwable {
      Throwable[] failure = new Throwable[1];
      // invokeAndWait blocks until the test ends, and throws an Error when called on the event
      // thread itself.
      SwingUtilities.invokeAndWait(() -> {
         try {
            invocation.proceed();
         } catch (Throwable t) {
            // Caught here so the test's own failure is rethrown unwrapped.
            failure[0] = t;
         }
      });
      if (failure[0] != null) {
         throw failure[0];
      }
   }
}
