/*
 * Describes an int-array hash layout in which each slot is four ints. The array is divided into
 * primary, secondary and tertiary regions, followed by a spill area starting at seven times
 * hashSize. The count methods scan only the fourth int of each slot, at offsets 3, 7, 11 and so
 * on, and count the non-zero ones; toString combines these counts. The constructor sets tableRef
 * through TableState.create, while the count methods read the instance fields quads, hashSize,
 * secondaryStart, tertiaryStart and spillEnd.
 */
package app.collections;

import java.util.concurrent.atomic.AtomicReference;

public final class QuadSymbolTable {
    protected boolean dirty;
    protected int hashSize;
    protected int spillEnd;
    protected int[] quads;
    protected final QuadSymbolTable parent = null;
    protected final AtomicReference<TableState> tableRef;
    protected final boolean intern;
    protected int secondaryStart;
    private final int hashSeed;
    protected int tertiaryStart;
    protected int count;

    static int tertiaryShift(int size) {
        int quarter = size >> 2;
        // For example, size 64 gives a quarter of 16, so 4; size 512 gives 128, so 5; size 4096
        // gives 1024, so 6; anything larger gives 7.
        return quarter < 64 ? 4 : quarter <= 256 ? 5 : quarter <= 1024 ? 6 : 7;
    }

    private final int spillStart() {
        int size = this.hashSize;
        // Computes seven times hashSize, so hashSize 64 gives 448.
        return (size << 3) - size;
    }

    public static QuadSymbolTable createRoot() {
        long now = System.currentTimeMillis();
        // seed from the current time, forced odd
        return createRoot((((int) now) + ((int) (now >>> 32))) | 1);
    }

    protected static QuadSymbolTable createRoot(int seed) {
        return new QuadSymbolTable(64, true, seed, true);
    }

    private QuadSymbolTable(int size, boolean dirty, int hashSeed, boolean intern) {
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
        this.tableRef = new AtomicReference<>(TableState.create(size));
    }

    public int primaryCount() {
        int found = 0;
        int end = this.secondaryStart;
        // The loop steps one slot at a time and checks the slot's last int.
        for (int offset = 3; offset < end; offset += 4) {
            if (this.quads[offset] != 0) {
                found++;
            }
        }
        return found;
    }

    public int secondaryCount() {
        int found = 0;
        int start = (this.secondaryStart + 3);
        int end = this.tertiaryStart;
        for (int offset = start; offset < end; offset += 4) {
            if (this.quads[offset] != 0) {
                found++;
            }
        }
        return found;
    }

    public int tertiaryCount() {
        int found = 0;
        int start = (this.tertiaryStart + 3);
        // The end is start plus hashSize, so hashSize ints are scanned, which is a quarter of that
        // many slots.
        int end = this.hashSize + start;
        for (int offset = start; offset < end; offset += 4) {
            if (this.quads[offset] != 0) {
                found++;
            }
        }
        return found;
    }

    public int spillCount() {
        // Each spilled entry takes four ints. For example, hashSize 64 and spillEnd 456 give (456
        // - 448) >> 2 = 2.
        return (this.spillEnd - spillStart()) >> 2;
    }

    public int totalCount() {
        int found = 0;
        // Scans 8 * hashSize ints, which is 2 * hashSize slots, covering the hash regions and the
        // spill area.
        int end = this.hashSize << 3;
        for (int offset = 3; offset < end; offset += 4) {
            if (this.quads[offset] != 0) {
                found++;
            }
        }
        return found;
    }

    @Override
    public String toString() {
        int primary = primaryCount();
        int secondary = secondaryCount();
        int tertiary = tertiaryCount();
        int spill = this.spillCount();
        int total = totalCount();
        // The value in parentheses is the sum of the four region counts, and the total comes from
        // the full scan, so the two can be compared.
        return String.format("[%s: size=%d, hashSize=%d, %d/%d/%d/%d pri/sec/ter/spill (=%s), total:%d]", getClass().getName(), this.count, Integer.valueOf(this.hashSize), Integer.valueOf(primary), Integer.valueOf(secondary), Integer.valueOf(tertiary), Integer.valueOf(spill), Integer.valueOf(primary + secondary + tertiary + spill), Integer.valueOf(total));
    }

    private static final class TableState {
        public final int[] quads;
        public final int size;
        public final String[] names;
        public final int spillEnd;
        public final int spillBase;
        public final int offset;
        public final int shift;

        public TableState(int size, int offset, int shift, int[] quads, String[] names, int spillEnd, int spillBase) {
            this.size = size;
            this.offset = offset;
            this.shift = shift;
            this.quads = quads;
            this.names = names;
            this.spillEnd = spillEnd;
            this.spillBase = spillBase;
        }

        public static TableState create(int size) {
            int quadCount = size << 3;
            // For example, size 64 gives 512 ints, 128 names, spillEnd 448 (seven times size) and
            // spillBase 512.
            return new TableState(size, 0, QuadSymbolTable.tertiaryShift(size), new int[quadCount], new String[(size << 1)], quadCount - size, quadCount);
        }
    }
}
