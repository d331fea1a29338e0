// Stand-in for Play Core's asset module service stub (obfuscated u8.c0_2): q = its first
// transaction code.
package u8;

public final class c0_2 {
    public static final int q = 1;
}
