/*
 * Holds names in a power-of-two String array plus a Bucket array half that length, with a shared
 * EMPTY instance as the template. createRoot builds a child of EMPTY that gets EMPTY's array
 * references and count, a time-derived seed, and flags of -1. The child's canonicalize comes from
 * Jackson's CANONICALIZE_FIELD_NAMES bit in those flags. EMPTY is marked shared and every child is
 * not.
 */
package app.collections;

import com.fasterxml.jackson.core.JsonFactory;

public final class NameTable {
    static final NameTable EMPTY = new NameTable();
    protected final int flags;
    private final int hashSeed;
    protected boolean canonicalize;
    protected int size;
    protected String[] names;
    protected Bucket[] buckets;
    protected int mask;
    protected int count;
    protected NameTable parent;
    protected int threshold;
    protected boolean shared;
    static final class Bucket {
    }

    // three quarters of the capacity
    private static int calcThreshold(int capacity) {
        return capacity - (capacity >> 2);
    }

    private NameTable() {
        this.canonicalize = true;
        // With all bits set, every enabledIn check on these flags succeeds.
        this.flags = -1;
        this.shared = true;
        this.hashSeed = 0;
        this.count = 0;
        initTables(64);
    }

    private NameTable(NameTable parent, int flags, String[] names, Bucket[] buckets, int size, int hashSeed, int count) {
        this.parent = parent;
        this.flags = flags;
        this.canonicalize = JsonFactory.Feature.CANONICALIZE_FIELD_NAMES.enabledIn(flags);
        this.names = names;
        this.buckets = buckets;
        this.size = size;
        this.hashSeed = hashSeed;
        // The mask and threshold are derived from the names length, so that length must be a power
        // of two.
        int length = names.length;
        this.threshold = calcThreshold(length);
        this.mask = length - 1;
        this.count = count;
        this.shared = false;
    }

    public static NameTable createRoot() {
        long currentTimeMillis = System.currentTimeMillis();
        // seed from the current time, forced odd
        return createRoot((((int) currentTimeMillis) + ((int) (currentTimeMillis >>> 32))) | 1);
    }

    protected static NameTable createRoot(int seed) {
        return EMPTY.makeChild(seed);
    }

    private void initTables(int capacity) {
        this.names = new String[capacity];
        // Half the capacity, so 64 names give 32 buckets.
        this.buckets = new Bucket[(capacity >> 1)];
        this.mask = capacity - 1;
        this.size = 0;
        this.count = 0;
        this.threshold = calcThreshold(capacity);
    }

    private NameTable makeChild(int seed) {
        // Passing -1 makes the child's canonicalize true. The arrays are handed over as
        // references, not copied.
        return new NameTable(null, -1, this.names, this.buckets, this.size, seed, this.count);
    }
}
