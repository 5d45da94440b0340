/*
 * Privileged action whose run opens and returns the input stream of the given URLConnection for
 * AccessController.doPrivileged. An IOException from opening is thrown out of run, and
 * doPrivileged wraps it in a PrivilegedActionException.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;

/**
 * Opens the input stream of a connection as a privileged action.
 */
class PrivilegedStreamOpener3 implements PrivilegedExceptionAction {

    private final URLConnection connection;
    private final EditorSettings owner;

    PrivilegedStreamOpener3(EditorSettings owner, URLConnection connection) throws IOException {

        this.owner = owner;
        this.connection = connection;

    }

    public Object run() throws IOException {

        return connection.getInputStream();

    }
}
