// Stand-in for Firebase Performance's InstrHttpOutputStream: writes through to the wrapped stream.
package transport;

import java.io.IOException;
import java.io.OutputStream;

public final class MetricOutputStream extends OutputStream {
    private final OutputStream out;
    private final eb.c_2 metrics;
    private final kb.g_2 timer;

    public MetricOutputStream(OutputStream out, eb.c_2 metrics, kb.g_2 timer) {
        this.out = out;
        this.metrics = metrics;
        this.timer = timer;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] buffer, int off, int len) throws IOException {
        out.write(buffer, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Close records nothing here; the library stream sets the request size and timing and logs
        // them first.
        out.close();
    }
}
