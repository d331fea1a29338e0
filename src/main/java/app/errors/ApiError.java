/*
 * An HTTP response exception built from the client library's builder, with NO_ERROR set to 0.
 */
package app.errors;

import com.google.api.client.http.HttpResponseException;

public final class ApiError extends HttpResponseException {
    public ApiError(HttpResponseException.Builder builder) {
        super(builder);
    }

    public static final int NO_ERROR = 0;
}
