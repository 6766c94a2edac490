package easing;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CubicEasingTest {

    @Test
    public void curvesRunFromBeginToBeginPlusChange() {
        Easing easing = new CubicEasing();
        assertEquals(100, easing.easeInOut(0, 100, 50, 10), 1e-9);
        assertEquals(103.125, easing.easeInOut(2.5, 100, 50, 10), 1e-9);
        assertEquals(125, easing.easeInOut(5, 100, 50, 10), 1e-9);
        assertEquals(146.875, easing.easeInOut(7.5, 100, 50, 10), 1e-9);
        assertEquals(150, easing.easeInOut(10, 100, 50, 10), 1e-9);

        assertEquals(100, easing.easeOut(0, 100, 50, 10), 1e-9);
        assertEquals(143.75, easing.easeOut(5, 100, 50, 10), 1e-9);
        assertEquals(150, easing.easeOut(10, 100, 50, 10), 1e-9);
    }
}
