/*
 * Checks two helpers. TrigLookupTable.getSinus gives sine scaled by 100000 for whole degrees,
 * wraps whole turns, and fails on negative degrees with an array index error.
 * RandomLibrary.Intervall stays within its bounds given in either order, and throws
 * ArithmeticException for bounds one apart.
 */
package mobile.visuals.inter.curvest.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Random;

public class UtilitiesTest {

    @Test
    public void sinusTableMatchesTheSineOfEveryDegreeAndWrapsWholeTurns() {
        for (int degree = 0; degree < 360; degree++)
            assertEquals("degree " + degree, Math.sin(Math.toRadians(degree)) * 100000, TrigLookupTable.getSinus(degree), 1.0);
        // 390 wraps to 30 degrees, and sin 30 = 0.5 gives 50000. 270 + 3600 is ten turns past 270,
        // giving -100000.
        assertEquals(50000, TrigLookupTable.getSinus(390));
        assertEquals(0, TrigLookupTable.getSinus(360));
        assertEquals(-100000, TrigLookupTable.getSinus(270 + 3600));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> TrigLookupTable.getSinus(-30));
    }

    @Test
    public void intervallStaysWithinItsBoundsAndNeedsAGapOfThree() {
        Random random = new Random(42);
        int low = Integer.MAX_VALUE, high = Integer.MIN_VALUE;
        for (int i = 0; i < 10000; i++) {
            int value = RandomLibrary.Intervall(random, 0, 90);
            low = Math.min(low, value);
            high = Math.max(high, value);
        }
        // With seed 42 and 10000 draws, the extremes must fall no more than 2 short of 0 and 90.
        assertTrue(low >= 0 && low <= 2);
        assertTrue(high <= 90 && high >= 88);
        for (int i = 0; i < 100; i++) {
            // Bounds given high first still yield values between 10 and 20.
            int value = RandomLibrary.Intervall(random, 20, 10);
            assertTrue("value " + value, value >= 10 && value <= 20);
        }
        assertThrows(ArithmeticException.class, () -> RandomLibrary.Intervall(random, 5, 4));
    }
}
