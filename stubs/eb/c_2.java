// Stand-in for Firebase Performance's NetworkRequestMetricBuilder (obfuscated eb.c_2): takes the
// request's details; nothing is sent.
package eb;

public final class c_2 {
    public final pb.s.a_2 v = new pb.s.a_2();
    public String url;
    public String method;
    public int responseCode;
    public String contentType;
    public long requestStartUs;
    public long responseCompletedUs;
    public long payloadBytes;

    /** setUrl. */
    public final c_2 n(String url) {
        // Kept as given, null included, whereas the library's setUrl skips null and shortens long
        // URLs first.
        this.url = url;
        return this;
    }

    /** setHttpMethod. */
    public final c_2 c(String method) {
        this.method = method;
        return this;
    }

    /** setHttpResponseCode. */
    public final c_2 e(int code) {
        this.responseCode = code;
        return this;
    }

    /** setResponseContentType. */
    public final c_2 h(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /** setRequestStartTimeMicros. */
    public final c_2 g(long micros) {
        this.requestStartUs = micros;
        return this;
    }

    /** setTimeToResponseCompletedMicros. */
    public final c_2 m(long micros) {
        this.responseCompletedUs = micros;
        return this;
    }

    /** setResponsePayloadBytes. */
    public final c_2 l(long bytes) {
        this.payloadBytes = bytes;
        return this;
    }

    /** build(): the metric goes nowhere. */
    public final void b() {
    }
}
