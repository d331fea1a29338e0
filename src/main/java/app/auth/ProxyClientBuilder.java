/*
 * Client builder for the proxy API, which creates the proxy client from the framework's context,
 * looper, settings, options and callbacks.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

/** Builder for {@link s6.a_2}. */
public final class ProxyClientBuilder extends d6.a_2.a_3<s6.a_2, ProxyOptions>
{
    @Override
    public final d6.a_2.e_2 a(
            Context context,
            Looper looper,
            g6.c_2 clientSettings,
            d6.a_2.c_2 proxyOptions,
            d6.d_2.a_2 connectionCallbacks,
            d6.d_2.b_2 connectionFailedListener)
    {
        // The cast requires the options to be ProxyOptions; anything else throws
        // ClassCastException before a client is built.
        return new s6.a_2(
                context, looper, clientSettings, (ProxyOptions) proxyOptions, connectionCallbacks,
                connectionFailedListener);
    }
}
