/*
 * Wraps an HttpURLConnection, forwards each call to it and reports values to one metrics object
 * along the way. The first call to connect or recordRequestMethod stores timer.q in
 * requestStartTime, read after timer.c(), and passes it to metrics.g. Response accessors then
 * report the response code and content type, and the first of getResponseCode or
 * getResponseMessage records timer.a() once. Returned streams are wrapped in MetricInputStream or
 * MetricOutputStream that share the same metrics and timer. An IOException caught inside a try
 * block is reported with timer.a() through metrics.m, passed to TransportHeaders.finishMetrics and
 * rethrown unchanged.
 */
package transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import kb.g_2;
import lb.h_2;
import pb.s;

public final class MetricHttpConnection {
    public final HttpURLConnection connection;
    /**
     * -1 marks "not yet set"; connect and recordRequestMethod write it only while it still holds
     * -1.
     */
    public long requestStartTime = -1;
    /**
     * Set only by getResponseCode and getResponseMessage, to timer.a() at the first such call.
     */
    public long responseStartTime = -1;
    public final g_2 timer;
    public final eb.c_2 metrics;
    public static final db.a_2 LOG = db.a_2.d();

    public MetricHttpConnection(HttpURLConnection connection, g_2 timer, eb.c_2 metrics) {
        this.connection = connection;
        this.metrics = metrics;
        this.timer = timer;
        // The URL is reported at construction, so the connection must already have one.
        metrics.n(connection.getURL().toString());
    }

    public final void connect() throws IOException {
        // Same guard as in recordRequestMethod, but connect does not report the request method.
        if (requestStartTime == -1) {
            timer.c();
            long startTime = timer.q;
            requestStartTime = startTime;
            metrics.g(startTime);
        }
        try {
            connection.connect();
        } catch (IOException e) {
            // The failure is reported before rethrowing, so the caller still receives the original
            // exception.
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    public final Object getContent() throws IOException {
        recordRequestMethod();
        // Called before the try, so an IOException from it propagates without reaching metrics.m
        // or finishMetrics.
        metrics.e(connection.getResponseCode());
        try {
            Object content = connection.getContent();
            // A stream result is wrapped, so reporting continues as it is read. Other content
            // reports type, length and timer.a() and calls metrics.b() at once; getContentLength
            // gives -1 when the length is unknown, and that -1 is passed on as is.
            if (content instanceof InputStream) {
                metrics.h(connection.getContentType());
                return new MetricInputStream((InputStream) content, metrics, timer);
            }
            metrics.h(connection.getContentType());
            metrics.l(connection.getContentLength());
            metrics.m(timer.a());
            metrics.b();
            return content;
        } catch (IOException e) {
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    /**
     * Same flow as getContent(), but the type array is forwarded to the connection.
     */
    public final Object getContent(Class[] type) throws IOException {
        recordRequestMethod();
        metrics.e(connection.getResponseCode());
        try {
            Object content = connection.getContent(type);
            if (content instanceof InputStream) {
                metrics.h(connection.getContentType());
                return new MetricInputStream((InputStream) content, metrics, timer);
            }
            metrics.h(connection.getContentType());
            metrics.l(connection.getContentLength());
            metrics.m(timer.a());
            metrics.b();
            return content;
        } catch (IOException e) {
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    public final InputStream getErrorStream() {
        recordRequestMethod();
        try {
            // An IOException here is only logged, so callers can still obtain the error stream.
            metrics.e(connection.getResponseCode());
        } catch (IOException unused) {
            LOG.a("IOException thrown trying to obtain the response code");
        }
        InputStream errorStream = connection.getErrorStream();
        // Null when there is no error body, and null is returned unwrapped.
        return errorStream != null ? new MetricInputStream(errorStream, metrics, timer) : errorStream;
    }

    public final InputStream getInputStream() throws IOException {
        recordRequestMethod();
        // Code and content type are reported before the stream is opened, outside the try.
        metrics.e(connection.getResponseCode());
        metrics.h(connection.getContentType());
        try {
            InputStream inputStream = connection.getInputStream();
            return inputStream != null ? new MetricInputStream(inputStream, metrics, timer) : inputStream;
        } catch (IOException e) {
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    public final OutputStream getOutputStream() throws IOException {
        try {
            OutputStream outputStream = connection.getOutputStream();
            return outputStream != null ? new MetricOutputStream(outputStream, metrics, timer) : outputStream;
        } catch (IOException e) {
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    public final int getResponseCode() throws IOException {
        recordRequestMethod();
        // Only the first of getResponseCode or getResponseMessage stores timer.a() and writes it
        // into the builder at metrics.v; later calls skip this block.
        if (responseStartTime == -1) {
            long elapsed = timer.a();
            responseStartTime = elapsed;
            s.a_2 builder = metrics.v;
            builder.p();
            h_2.E((h_2) builder.t, elapsed);
        }
        try {
            int responseCode = connection.getResponseCode();
            metrics.e(responseCode);
            return responseCode;
        } catch (IOException e) {
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    public final String getResponseMessage() throws IOException {
        recordRequestMethod();
        if (responseStartTime == -1) {
            long elapsed = timer.a();
            responseStartTime = elapsed;
            s.a_2 builder = metrics.v;
            builder.p();
            h_2.E((h_2) builder.t, elapsed);
        }
        try {
            String responseMessage = connection.getResponseMessage();
            // The code is reported here too, so callers that read only the message still get it
            // recorded.
            metrics.e(connection.getResponseCode());
            return responseMessage;
        } catch (IOException e) {
            metrics.m(timer.a());
            TransportHeaders.finishMetrics(metrics);
            throw e;
        }
    }

    public final void recordRequestMethod() {
        if (requestStartTime == -1) {
            timer.c();
            long startTime = timer.q;
            requestStartTime = startTime;
            metrics.g(startTime);
        }
        // An explicit method is reported as returned; with none, doOutput true gives POST and
        // false gives GET.
        String requestMethod = connection.getRequestMethod();
        if (requestMethod != null) {
            metrics.c(requestMethod);
        } else if (connection.getDoOutput()) {
            metrics.c("POST");
        } else {
            metrics.c("GET");
        }
    }

    @Override
    public final boolean equals(Object obj) {
        // equals, hashCode and toString all delegate to the wrapped connection, so the wrapper
        // hashes and prints like it.
        return connection.equals(obj);
    }

    @Override
    public final int hashCode() {
        return connection.hashCode();
    }

    @Override
    public final String toString() {
        return connection.toString();
    }
}
