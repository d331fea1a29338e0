// Stand-in for Apache HttpClient's HttpHost (obfuscated ae.b_2): port, host name and scheme.
package ae;

public final class b_2 {
    public final int a;
    public final String b;
    public final String c;

    public b_2(int port, String hostName, String schemeName) {
        this.a = port;
        this.b = hostName;
        this.c = schemeName;
    }
}
