package app.auth;

/**
 * Options for the proxy API; it carries no settings.
 */
public final class ProxyOptions implements d6.a_2.c_2
{
}
