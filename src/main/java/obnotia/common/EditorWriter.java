/*
 * Contract for writing editor content to a stream using the given settings.
 */
package obnotia.common;

import java.io.OutputStream;

import obnotia.administration.renderers.EditorSettings;

public interface EditorWriter {
    void writeTo(OutputStream out, EditorSettings editor);
}
