/*
 * Gathers Android styleable attribute id arrays with a shared instance and a ThreadPool built with
 * argument 1. parseUri turns the URI of a ce.a_2 request into a b_2 made from port, host and
 * scheme, or into null when the URI is relative. zza_3 returns a value fetched through da_2.t
 * after reading w2_2.a. All fields are static and the class keeps no per-instance state, so the
 * single INSTANCE serves every caller.
 */
package app.font;



import ae.b_2;
import ae.d_2;
import ae.e_2;

import com.pelnedor.astrotab.R;

import e7.u2_2;
import e7.w2_2;

import java.net.URI;
import java.util.List;

import n3.ThreadPool;

import y6.da_2;

public final class RequestMapper implements be.a_2, u2_2 {
    public static final RequestMapper INSTANCE = new RequestMapper();
    public static final ThreadPool ioExecutor = new ThreadPool(1);
    // Styleable attribute ids: plain numbers are framework attribute ids, R.attr entries are app attributes.
    public static final int[] NAME_ID_TAG_ATTRS =
            new int[]{16842755, 16842960, 16842961};
    /**
     * Same ids as NAME_ID_TAG_ATTRS with its middle entry left out.
     */
    public static final int[] NAME_TAG_ATTRS =
            new int[]{16842755, 16842961};
    public static final int[] COLOR_STATE_ATTRS =
            new int[]{
                    16843173,
                    16843551,
                    16844359,
                    R.attr.alpha,
                    R.attr.lStar
            };
    public static final int[] FONT_PROVIDER_ATTRS =
            new int[]{
                    R.attr.fontProviderAuthority,
                    R.attr.fontProviderCerts,
                    R.attr.fontProviderFetchStrategy,
                    R.attr.fontProviderFetchTimeout,
                    R.attr.fontProviderPackage,
                    R.attr.fontProviderQuery,
                    R.attr.fontProviderSystemFontFamily
            };
    public static final int[] FONT_ATTRS =
            new int[]{
                    16844082,
                    16844083,
                    16844095,
                    16844143,
                    16844144,
                    R.attr.font,
                    R.attr.fontStyle,
                    R.attr.fontVariationSettings,
                    R.attr.fontWeight,
                    R.attr.ttcIndex
            };
    public static final int[] GRADIENT_ATTRS =
            new int[]{
                    16843165,
                    16843166,
                    16843169,
                    16843170,
                    16843171,
                    16843172,
                    16843265,
                    16843275,
                    16844048,
                    16844049,
                    16844050,
                    16844051
            };
    public static final int[] GRADIENT_ITEM_ATTRS =
            new int[]{16843173, 16844052};

    public static b_2 parseUri(ce.a_2 req) {
        URI uri = req.c();
        b_2 endpoint;
        if (uri.isAbsolute()) {
            endpoint = new b_2(uri.getPort(), uri.getHost(), uri.getScheme());
        } else {
            endpoint = null;
        }
        return endpoint;
    }

    @Override
    public Object zza_3() {
        // Reading the static w2_2.a forces w2_2 to be initialized before the fetch; the value
        // itself is dropped.
        List ignored = w2_2.a;
        return da_2.t.zza().n();
    }

    public e_2 createSession(
            b_2 endpoint, d_2 connInfo, fe.a_2 callOptions) {
        throw null;
    }

    public Object createChannel(
            b_2 endpoint,
            d_2 connInfo,
            Object writer,
            fe.a_2 callOptions) {
        throw null;
    }
}
