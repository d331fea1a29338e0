/*
 * Header parsing helpers plus finishMetrics, the step every rethrowing catch in
 * MetricHttpConnection calls after a failed request.
 */
package transport;

import java.util.regex.Pattern;

import lb.h_2;
import pb.s;

public final class TransportHeaders {
    /**
     * Matches text that holds a datatransport/ token with a non-empty version, followed by a bare
     * android/ token at the end or before whitespace.
     */
    public static final Pattern USER_AGENT_PATTERN = Pattern.compile("(^|.*\\s)datatransport/\\S+ android/($|\\s.*)");

    /**
     * Returns null when the header is absent or not a number: "1024" gives 1024, while "12kB" logs
     * a message and gives null.
     */
    public static Long parseContentLength(ae.c_2 responseHeaders) {
        try {
            ae.a_2 header = responseHeaders.d("content-length");
            if (header != null) {
                return Long.valueOf(Long.parseLong(header.getValue()));
            }
        } catch (NumberFormatException unused) {
            db.a_2.d().a("The content-length value is not a valid number");
        }
        return null;
    }

    public static String parseContentType(ae.e_2 requestHeaders) {
        ae.a_2 header = requestHeaders.d("content-type");
        if (header != null) {
            return header.getValue();
        }
        return null;
    }

    public static void finishMetrics(eb.c_2 requestMetrics) {
        // The builder step runs only while X() on its current value is false; b() is called either
        // way.
        if (!requestMetrics.v.t.X()) {
            s.a_2 builder = requestMetrics.v;
            builder.p();
            h_2.y((h_2) builder.t);
        }
        requestMetrics.b();
    }
}
