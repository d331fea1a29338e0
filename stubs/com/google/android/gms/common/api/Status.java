// Stand-in for Play services' Status (com.google.android.gms.common.api.Status): t = status code,
// u = status message.
package com.google.android.gms.common.api;

public final class Status {
    public final int t;
    public final String u;

    public Status(int statusCode, String statusMessage) {
        this.t = statusCode;
        this.u = statusMessage;
    }

    public int getStatusCode() {
        return t;
    }

    public String getStatusMessage() {
        return u;
    }
}
