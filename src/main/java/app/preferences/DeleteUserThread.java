/*
 * Sends a DELETE request for /user on a background thread. It logs a severe message when reading
 * the response message throws NullResponseException. The HTTP method is passed through the static
 * ApiClient.method field, which is set just before the request.
 */
package app.preferences;

import java.util.logging.Logger;

import app.zodiac.api.ApiClient;
import app.zodiac.api.ApiResponse;
import app.zodiac.api.NullResponseException;

public final class DeleteUserThread extends Thread {

    public final void run() {
        ApiClient.method = "DELETE";
        String path = "/user";
        String ret = ApiClient.request(path, null);
        ApiResponse response = new ApiResponse(ret);
        try {
            response.getMessage();
        } catch (NullResponseException err) {
            Logger logger = ApiClient.LOG;
            logger.severe("server response is null");
        }
    }

}
