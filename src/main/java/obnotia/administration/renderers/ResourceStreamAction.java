/*
 * Privileged action that opens a resource stream through a class loaded by a fixed name.
 * openResource runs it under AccessController.doPrivileged. The class is cached in a static field
 * on first use without locking, so concurrent first calls may each load and assign it.
 * Class.getResourceAsStream resolves names without a leading slash relative to that class's
 * package and returns null when nothing is found.
 */
package obnotia.administration.renderers;

import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

class ResourceStreamAction implements PrivilegedAction {
    

    private String resourceName;
    
    
    static Class resourceClass;

    ResourceStreamAction(String resourceName) {
        this.resourceName = resourceName;
    }

    public Object run() {
		if (resourceClass == null) {
			resourceClass = loadClass (decodeString ("") );		

		}
        return resourceClass.getResourceAsStream(resourceName);
    }

    public static InputStream openResource(String name) {
        return (InputStream) AccessController
            .doPrivileged(new ResourceStreamAction(name));
    }

    static Class loadClass (String name) {
        try {
            return Class.forName (name);
        }
        catch (java.lang.ClassNotFoundException cne) {
            // A missing class surfaces as an Error with the same message, so callers need not
            // catch a checked exception.
            throw new java.lang.NoClassDefFoundError (
              cne.getMessage());
        }
    }

	/**
	 * Decodes an XOR-masked string constant.
	 */
	private static String decodeString (final String encoded)
	{
		// Needed because the do-while body reads chars[0] before testing the length.
		if (encoded.length() == 0) return encoded;
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int i = 0;
		do
		{
			chars[i] = ((char)(chars[i] ^ (i % 5 == 0 ? 121 : i % 5 == 1 ? 108 : i % 5 == 2 ? 86 : i % 5 == 3 ? 78 : 54)));
			i++;
		}
		while (i < length);
		return new String(chars);
	}
}
