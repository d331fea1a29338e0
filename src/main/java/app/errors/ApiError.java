package app.errors;

import c9.n_2;

public final class ApiError extends n_2 {
    /**
     * Passes the builder unchanged to the superclass; this class adds no state.
     */
    public ApiError(n_2.a_2 builder) {
        super(builder);
    }

    public static final int NO_ERROR = 0;
}
