// Stand-in for the Firebase data transport's TransportFactory (obfuscated p4.g_2).
package p4;

public interface g_2 {
}
