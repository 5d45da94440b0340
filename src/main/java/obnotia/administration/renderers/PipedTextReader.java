/*
 * Reads text on its own thread from a pipe: connectOutput links the input side to the writer's
 * PipedOutputStream and must come before run. run passes the input side to the owner's readStream
 * and keeps what that returns for getResult. done becomes true when run ends or when connecting
 * fails.
 */
package obnotia.administration.renderers;

import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * This class is used to read the input stream from one thread to another.
 */
class PipedTextReader implements Runnable {

    StringBuffer result;

    PipedOutputStream outputStream;

    PipedInputStream inputStream;

    InputStreamReader reader;

    boolean done;

    private final EditorSettings owner;

    PipedTextReader(final EditorSettings owner) {

        this.owner = owner;

        inputStream = new PipedInputStream();
        done = false;

    }

    public void connectOutput(PipedOutputStream outputStream) {

        this.outputStream = outputStream;

        try {
            inputStream.connect(this.outputStream);
        } catch (Exception ex) {
            done = true;
        }

    }

    public StringBuffer getResult() {

        return result;

    }

    public void run() {

        try {
            // On any failure, result stays null, the stack trace is printed and the writer's
            // stream is closed; errors from that close are ignored.
            result = owner.readStream(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
            try {
                outputStream.close();
            } catch (Exception ex1) {
            }
        }

        done = true;

    }

}
