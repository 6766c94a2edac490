/*
 * Sets up an empty hash symbol table whose table data is a single TableState held in an
 * AtomicReference, alongside a hash seed, a dirty flag and an intern flag. createRoot() folds the
 * current time into an odd seed and builds a 64-slot root. The constructor rounds the requested
 * size to a power of two of at least 16 and stores a zeroed table.
 */
package app.collections;

import java.util.concurrent.atomic.AtomicReference;

@Deprecated
public final class LegacySymbolTable {
    protected final LegacySymbolTable parent = null;
    protected boolean dirty;
    protected final boolean intern;
    protected final AtomicReference<TableState> tableRef;
    private final int hashSeed;

    private static final class TableState {
        public final int[] hashes;
        public final Entry[] entries;
        public final int count;
        public final int mask;
        public final Bucket[] buckets;
        public final int size;
        public final int threshold;
        public final int spillEnd;

        public TableState(int count, int mask, int[] hashes, Entry[] entries, Bucket[] buckets, int size, int threshold, int spillEnd) {
            this.count = count;
            this.mask = mask;
            this.hashes = hashes;
            this.entries = entries;
            this.buckets = buckets;
            this.size = size;
            this.threshold = threshold;
            this.spillEnd = spillEnd;
        }
    }

    private static final class Bucket {
    }

    private static final class Entry {
    }

    public static LegacySymbolTable createRoot() {
        // The low and high 32 bits of the time are added together before the low bit is set.
        long currentTimeMillis = System.currentTimeMillis();
        // seed from the current time, forced odd
        return createRoot((((int) currentTimeMillis) + ((int) (currentTimeMillis >>> 32))) | 1);
    }

    protected static LegacySymbolTable createRoot(int seed) {
        return new LegacySymbolTable(64, true, seed, true);
    }

    private LegacySymbolTable(int size, boolean dirty, int hashSeed, boolean intern) {
        this.hashSeed = hashSeed;
        this.dirty = dirty;
        this.intern = intern;
        // round the size up to a power of two, at least 16
        if (size < 16) {
            size = 16;
        } else if ((size & (size - 1)) != 0) {
            int powerOfTwo = 16;
            while (powerOfTwo < size) {
                powerOfTwo += powerOfTwo;
            }
            size = powerOfTwo;
        }
        this.tableRef = new AtomicReference<>(createTable(size));
    }

    private TableState createTable(int size) {
        // With size a power of two, mask size-1 keeps hash & mask inside 0..size-1, for example
        // 0..63 when size is 64. The counts, threshold and spillEnd start at zero, and buckets
        // starts as null.
        return new TableState(0, size - 1, new int[size], new Entry[size], null, 0, 0, 0);
    }
}
