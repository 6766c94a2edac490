/*
 * A mutable holder for two values of the same type that set replaces together. hashCode combines
 * both element hashes, null counting as 0, and toString prints both values separated by a space.
 */
package util;

public class Pair<T> {

    T first;
    T second;

    /**
     * Null-safe equality: two nulls are equal, and otherwise the first value's equals decides.
     */
    private static boolean objectsEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public void set(T first, T second) {
        this.first = first;
        this.second = second;
    }


    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?> p = (Pair<?>) o;
        return objectsEqual(p.first, this.first) && objectsEqual(p.second, this.second);
    }

    @Override
    public int hashCode() {
        // XOR makes the hash independent of order, so (a, b) and (b, a) hash alike, and a pair of
        // two equal values hashes to 0.
        return (this.first == null ? 0 : this.first.hashCode()) ^ (this.second == null ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
