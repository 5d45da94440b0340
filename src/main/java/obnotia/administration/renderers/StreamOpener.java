/*
 * Opens a URL connection's input stream inside a privileged action, for use with
 * AccessController.doPrivileged.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;

class StreamOpener implements PrivilegedExceptionAction
{
	private final ImageView owner;
	private final URLConnection connection;

	

	StreamOpener(final ImageView owner, URLConnection connection)
	        throws IOException
	{
		this.owner = owner;
		this.connection = connection;
	}

	/**
	 * Perform the I/O as a privileged action.
	 */
	public Object run() throws IOException
	{
		// When run under doPrivileged, an IOException thrown here reaches the caller wrapped in a
		// PrivilegedActionException.
		return connection.getInputStream();
	}
}
