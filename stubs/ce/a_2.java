// Stand-in for the HTTP request of the merged library code (obfuscated ce.a_2): c = its URI.
package ce;

import java.net.URI;

public interface a_2 {
    URI c();
}
