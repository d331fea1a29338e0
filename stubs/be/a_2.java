// Stand-in for the HTTP client factory interface of the merged library code (obfuscated be.a_2).
package be;

public interface a_2 {
}
