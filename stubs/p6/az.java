// Stand-in for Google Mobile Ads' adapter creator (obfuscated p6.az).
package p6;

public final class az {
}
