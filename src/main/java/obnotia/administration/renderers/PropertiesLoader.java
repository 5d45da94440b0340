/*
 * Privileged action that replaces the owner's settings with Properties loaded from location. It
 * tries location as a URL first, then as a class loader resource, then as a resource relative to
 * this class, and returns null once one of them succeeds.
 */
package obnotia.administration.renderers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

/**
 * Loads the properties from a URL, falling back to class path resources.
 */
class PropertiesLoader implements PrivilegedExceptionAction {

    private final EditorSettings owner;
    private final String location;

    PropertiesLoader(EditorSettings owner, String location) throws IOException {
        this.owner = owner;
        this.location = location;
    }

    public Object run() throws IOException {

        // Any Throwable from the URL attempt, whether a malformed URL, a failed connection or a
        // failed read, falls through to the class loader lookup.
        try {

            URL url = new URL(location);
            owner.settings = new Properties();
            URLConnection urlc = url.openConnection();
            owner.settings = new Properties();
            owner.settings.load(urlc.getInputStream());

        } catch (Throwable e0) {
            try {
                InputStream stream = getClass().getClassLoader().getResourceAsStream(location);
                // Each step starts with fresh Properties, so keys from a partly read earlier
                // attempt do not carry over.
                owner.settings = new Properties();
                owner.settings.load(stream);
            } catch (Throwable e) {
                // A missing resource gives a null stream, on which Properties.load throws and
                // brings control here; names without a leading slash resolve against this class's
                // package, and failures here leave run.
                InputStream stream = getClass().getResourceAsStream(location);
                owner.settings = new Properties();
                owner.settings.load(stream);
            }
        }

        return null;

    }
}
