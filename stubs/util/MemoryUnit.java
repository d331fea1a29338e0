// Stand-in for Firebase Performance's StorageUnit: the size of each unit in bytes.
package util;

/**
 * Only three units and no conversion methods, unlike the library enum.
 */
public enum MemoryUnit {
    BYTES(1L),
    KILOBYTES(1024L),
    MEGABYTES(1024L * 1024L);

    public final long numBytes;

    MemoryUnit(long numBytes) {
        this.numBytes = numBytes;
    }
}
