/*
 * Draws a random int centred between min and max by dividing a full-range signed random int down.
 */
package mobile.visuals.inter.curvest.utilities;

import java.util.Random;

public class RandomLibrary {

    public static int Intervall(Random random, int max, int min) {

        int p = ((max - (min + 1)) / 2);
        int a = Integer.MAX_VALUE / p;
        int b = (random.nextInt() / a);

        return min + p + b;
    }
}
