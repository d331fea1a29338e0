/*
 * Maps a JSON error body onto typed fields: a numeric code, a message and a list of ErrorInfo
 * entries. Each entry has a domain, location, location type, message and reason. The library fills
 * the @Key fields by name when parsing.
 */
package app.errors;

import com.google.api.client.json.GenericJson;

import com.google.api.client.util.Data;
import com.google.api.client.util.GenericData;
import com.google.api.client.util.Key;

import java.util.List;

/**
 * Each override below delegates to the superclass; those that return cast what super.clone() gives
 * to this class, so a ClassCastException is thrown if that object has another type.
 */
public final class ErrorResponse extends GenericJson {
    @Key
    private int code;
    @Key
    private String message;
    @Key
    private List<ErrorInfo> errors;

    public static final class ErrorInfo extends GenericJson {
        @Key
        private String domain;
        @Key
        private String location;
        @Key
        private String locationType;
        @Key
        private String message;
        @Key
        private String reason;

        public final GenericData a_6() {
            return (ErrorInfo) super.clone();
        }

        public final void b(String key, Object value) {
            super.set(key, value);
        }

        public final GenericJson c_4() {
            return (ErrorInfo) super.clone();
        }

        @Override
        public final GenericJson clone() {
            return (ErrorInfo) super.clone();
        }

        @Override
        public final GenericJson set(String key, Object value) {
            super.set(key, value);
            return this;
        }
    }

    public final GenericData a_6() {
        return (ErrorResponse) super.clone();
    }

    public final void b(String key, Object value) {
        super.set(key, value);
    }

    public final GenericJson c_4() {
        return (ErrorResponse) super.clone();
    }

    @Override
    public final GenericJson clone() {
        return (ErrorResponse) super.clone();
    }

    @Override
    public final GenericJson set(String key, Object value) {
        super.set(key, value);
        return this;
    }

    static {
        // Obtains the library's null marker instance for ErrorInfo when this class loads; the
        // returned value is not kept.
        Data.nullOf(ErrorInfo.class);
    }
}
