package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class PairTest {

    private static <T> Pair<T> pair(T first, T second) {
        Pair<T> pair = new Pair<>();
        pair.set(first, second);
        return pair;
    }

    @Test
    public void pairsAreEqualByTheirValues() {
        Set<Pair<String>> seen = new HashSet<>();
        Pair<String> ab = pair("a", "b");
        seen.add(ab);
        assertTrue(seen.contains(pair("a", "b")));
        assertFalse(seen.contains(pair("b", "a")));
        assertEquals(pair(null, "b"), pair(null, "b"));

        ab.set("a", "c");
        assertEquals(pair("a", "c"), ab);
        assertEquals("Pair{a c}", ab.toString());
    }
}
