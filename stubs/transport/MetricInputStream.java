// Stand-in for Firebase Performance's InstrHttpInputStream: reads through to the wrapped stream and
// records the byte count and the end time on close.
package transport;

import java.io.IOException;
import java.io.InputStream;

/**
 * available() is not overridden, so it returns 0 here, while the library stream asks the wrapped
 * stream.
 */
public final class MetricInputStream extends InputStream {
    private final InputStream in;
    private final eb.c_2 metrics;
    private final kb.g_2 timer;
    private long bytes;

    public MetricInputStream(InputStream in, eb.c_2 metrics, kb.g_2 timer) {
        this.in = in;
        this.metrics = metrics;
        this.timer = timer;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b >= 0) {
            bytes++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int n = in.read(buffer, off, len);
        if (n > 0) {
            bytes += n;
        }
        return n;
    }

    @Override
    public void close() throws IOException {
        metrics.l(bytes);
        metrics.m(timer.a());
        metrics.b();
        in.close();
    }
}
