package app.auth;

/** Holds the definition of the Auth.PROXY_API. */
public final class ProxyApi
{
    /**
     * Built once at class load. AuthApi reads it before creating its own APIs.
     */
    public static final d6.a_2<ProxyOptions> PROXY_API =
            new d6.a_2<>(
                    "Auth.PROXY_API", new ProxyClientBuilder(), new d6.a_2.f_2<>());
}
