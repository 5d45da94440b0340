package obnotia.common;

import java.io.OutputStream;

import obnotia.administration.editors.HTMLEditor;

public interface EditorWriter {
    void writeTo(OutputStream out, HTMLEditor editor);
}
