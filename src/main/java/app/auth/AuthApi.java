/*
 * Builds, once at class load, the API definitions for stored credentials and for Google sign-in.
 * Each definition pairs a name, a client builder that makes the matching client from its options,
 * and its own new client key. The static block reads ProxyApi.PROXY_API first, which forces
 * ProxyApi to initialise before these two are created. CredentialsOptions is an immutable value
 * built from its mutable builder, and both equality and hash cover the account name, the forced
 * account selection and the session id.
 */
package app.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import g6.l_2;

import java.util.Arrays;

import t6.p;

/**
 * Defines the credentials and Google sign-in APIs.
 */
public final class AuthApi
{
    /**
     * API for stored credentials, configured with {@link CredentialsOptions}.
     */
    public static final d6.a_2<CredentialsOptions> CREDENTIALS_API;

    /**
     * API for Google sign-in, configured with {@link GoogleSignInOptions}.
     */
    public static final d6.a_2<GoogleSignInOptions> GOOGLE_SIGN_IN_API;

    public static final p AUTH_PROXY_CLIENT;

    static {
        // Each API gets a separate key instance, so the two definitions never share one.
        d6.a_2.f_2 credentialsClientKey = new d6.a_2.f_2<>();
        d6.a_2.f_2 signInClientKey = new d6.a_2.f_2<>();
        CredentialsClientBuilder credentialsClientBuilder = new CredentialsClientBuilder();
        SignInClientBuilder signInClientBuilder = new SignInClientBuilder();
        // Makes sure the proxy API is set up first.
        d6.a_2<ProxyOptions> proxyApi = ProxyApi.PROXY_API;
        // The string is the API's name; the builder decides which client type is created for these
        // options.
        CREDENTIALS_API = new d6.a_2<>("Auth.CREDENTIALS_API", credentialsClientBuilder, credentialsClientKey);
        GOOGLE_SIGN_IN_API = new d6.a_2<>("Auth.GOOGLE_SIGN_IN_API", signInClientBuilder, signInClientKey);
        AUTH_PROXY_CLIENT = new p();
    }

    /**
     * Immutable options for the credentials API, copied field by field from a builder.
     */
    @Deprecated
    public static class CredentialsOptions implements d6.a_2.c_2
    {
        /**
         * Built from an empty builder: account name and session id null, forced account selection
         * false.
         */
        public static final CredentialsOptions DEFAULT_OPTIONS =
                new CredentialsOptions(new CredentialsOptionsBuilder());
        public final String accountName;
        public final boolean forceAccountSelection;
        public final String sessionId;

        public CredentialsOptions(CredentialsOptionsBuilder builder) {
            accountName = builder.accountName;
            // The builder holds a Boolean, so a null value there would throw on unboxing here.
            forceAccountSelection = builder.forceAccountSelection;
            sessionId = builder.sessionId;
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) {
                return true;
            } else if (!(o instanceof CredentialsOptions)) {
                return false;
            }
            CredentialsOptions other = (CredentialsOptions) o;
            // Compares the same three fields that hashCode mixes, so equal options always hash
            // alike.
            return l_2.a(accountName, other.accountName)
                    && forceAccountSelection == other.forceAccountSelection
                    && l_2.a(sessionId, other.sessionId);
        }

        @Override
        public final int hashCode() {
            // The boolean is boxed into the array, and Arrays.hashCode tolerates the null strings.
            return Arrays.hashCode(new Object[] {
                    accountName, forceAccountSelection, sessionId });
        }

        @Deprecated
        public static class CredentialsOptionsBuilder
        {
            public String accountName;
            /**
             * Starts as FALSE rather than null, so options built from a fresh builder unbox
             * cleanly.
             */
            public Boolean forceAccountSelection = Boolean.FALSE;
            public String sessionId;

            public CredentialsOptionsBuilder() {}
        
            public CredentialsOptionsBuilder(CredentialsOptions options) {
                accountName = options.accountName;
                // The primitive is boxed here, so copying options and building from the copy
                // returns equal options.
                forceAccountSelection = options.forceAccountSelection;
                sessionId = options.sessionId;
            }
        }
    }
}
