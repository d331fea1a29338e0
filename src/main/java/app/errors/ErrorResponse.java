package app.errors;

import f9.a_2;

import i9.f_2;
import i9.j_2;
import i9.k_2;

import java.util.List;

/**
 * Each override below delegates to the superclass; those that return cast what super.c_4() gives
 * to this class, so a ClassCastException is thrown if that object has another type.
 */
public final class ErrorResponse extends a_2 {
    @k_2
    private int code;
    @k_2
    private String message;
    @k_2
    private List<ErrorInfo> errors;

    public static final class ErrorInfo extends a_2 {
        @k_2
        private String domain;
        @k_2
        private String location;
        @k_2
        private String locationType;
        @k_2
        private String message;
        @k_2
        private String reason;

        @Override
        public final j_2 a_6() {
            return (ErrorInfo) super.c_4();
        }

        @Override
        public final void b(String key, Object value) {
            super.d(key, value);
        }

        @Override
        public final a_2 c_4() {
            return (ErrorInfo) super.c_4();
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return (ErrorInfo) super.c_4();
        }

        /**
         * Returns this so calls can be chained; b makes the same call and discards the result.
         */
        @Override
        public final a_2 d(String key, Object value) {
            super.d(key, value);
            return this;
        }
    }

    @Override
    public final j_2 a_6() {
        return (ErrorResponse) super.c_4();
    }

    @Override
    public final void b(String key, Object value) {
        super.d(key, value);
    }

    @Override
    public final a_2 c_4() {
        return (ErrorResponse) super.c_4();
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (ErrorResponse) super.c_4();
    }

    @Override
    public final a_2 d(String key, Object value) {
        super.d(key, value);
        return this;
    }

    static {
        // Runs once when the class is initialized, before any instance is created.
        f_2.h(ErrorInfo.class);
    }
}
