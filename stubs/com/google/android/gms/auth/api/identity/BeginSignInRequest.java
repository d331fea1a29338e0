// Stand-in for Play services Identity's BeginSignInRequest
// (com.google.android.gms.auth.api.identity.BeginSignInRequest) with its PasswordRequestOptions and
// GoogleIdTokenRequestOptions: plain holders, built by the constructors that the inlined builders
// call.
package com.google.android.gms.auth.api.identity;

import java.util.List;

public final class BeginSignInRequest {
    private final PasswordRequestOptions passwordRequestOptions;
    private final GoogleIdTokenRequestOptions googleIdTokenRequestOptions;
    private final String sessionId;
    private final boolean autoSelectEnabled;

    public BeginSignInRequest(PasswordRequestOptions passwordRequestOptions, GoogleIdTokenRequestOptions googleIdTokenRequestOptions,
            String sessionId, boolean autoSelectEnabled) {
        this.passwordRequestOptions = passwordRequestOptions;
        this.googleIdTokenRequestOptions = googleIdTokenRequestOptions;
        this.sessionId = sessionId;
        this.autoSelectEnabled = autoSelectEnabled;
    }

    public PasswordRequestOptions getPasswordRequestOptions() {
        return passwordRequestOptions;
    }

    public GoogleIdTokenRequestOptions getGoogleIdTokenRequestOptions() {
        return googleIdTokenRequestOptions;
    }

    public boolean isAutoSelectEnabled() {
        return autoSelectEnabled;
    }

    /**
     * Play services exposes isSupported; this stub has no such getter.
     */
    public static final class PasswordRequestOptions {
        private final boolean supported;

        public PasswordRequestOptions(boolean supported) {
            this.supported = supported;
        }
    }

    /**
     * The fields have no getters here, unlike Play services' getServerClientId and getNonce.
     */
    public static final class GoogleIdTokenRequestOptions {
        private final boolean supported;
        private final String serverClientId;
        private final String nonce;
        private final boolean filterByAuthorizedAccounts;
        private final String linkedServiceId;
        private final List<String> idTokenDepositionScopes;

        public GoogleIdTokenRequestOptions(boolean supported, String serverClientId, String nonce,
                boolean filterByAuthorizedAccounts, String linkedServiceId, List<String> idTokenDepositionScopes) {
            this.supported = supported;
            this.serverClientId = serverClientId;
            this.nonce = nonce;
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            this.linkedServiceId = linkedServiceId;
            this.idTokenDepositionScopes = idTokenDepositionScopes;
        }
    }
}
