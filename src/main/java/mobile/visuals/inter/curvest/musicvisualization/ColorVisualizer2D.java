/*
 * Turns Android Visualizer FFT bytes into one RGB colour per call. renderBaseMidTreble fills rms
 * with one magnitude per frequency band. A caller then picks a band index and a colour method,
 * which scales that band's magnitude by its normalizer and writes red, green and blue. The
 * animated modes first advance the shared red, green and blue factors through changeColorsSlowly,
 * pulseColors2 or pulseColors3, and all three read and flip the same direction flags, so switching
 * modes continues from the current factor values. Call renderBaseMidTreble before any colour
 * method, since until then every rms entry is zero.
 */
package mobile.visuals.inter.curvest.musicvisualization;

import java.util.Random;

import mobile.visuals.inter.curvest.utilities.RandomLibrary;

/**
 * A 2D Audio Visualizer for use with Android's Visualizer FFT data.
 */
public class ColorVisualizer2D {


    /**
     * Source of every random pulse limit and increment; it is passed in, so a seeded Random makes
     * the pulses repeatable.
     */
    private final Random rand;
    public final int equalizerSteps;
    /**
     * Per-band scale applied to rms before it becomes a colour; filled once by the constructor.
     */
    private float[] normalizers;
    /**
     * Latest magnitude per band, overwritten on each renderBaseMidTreble call.
     */
    private final float[] rms;
    /**
     * Output channels written by every colour method; only the methods that finish with adjust
     * keep them within 0 to 1.
     */
    public float red = 0;
    public float green = 0;
    public float blue = 0;
    private int rcounter = 0;
    /**
     * Channel multipliers shared by all animated modes; pulseColors2 keeps them between a random
     * floor and ceiling, and changeColorsSlowly keeps them between the bounds it is passed.
     */
    private float redFactor = 0.5f;
    private float greenFactor = 0.8f;
    private float blueFactor = 0.1f;
    /**
     * True means that channel's factor is climbing toward its ceiling, false that it is falling
     * toward its floor.
     */
    private boolean dirR1 = false;
    private boolean dirG1 = true;
    private boolean dirB1 = true;
    /**
     * Per-call step for each factor in pulseColors2, drawn between zero and that method's step
     * argument.
     */
    private float colIncrR1;
    private float colIncrg1;
    private float colIncrb1;
    private final float staticColor = 0;
    /**
     * Cleared after the first pulseColors2 call, so the initial random steps and limits are drawn
     * once per instance.
     */
    private boolean randomizePulses = true;
    /**
     * Ceiling and floor read only by pulseColors2; changeColorsSlowly takes its bounds as
     * arguments.
     */
    private float maxR = 2;
    private float maxG = 2;
    private float maxB = 2;
    private float miniR = 0;
    private float miniG = 0;
    private float miniB = 0;

    public ColorVisualizer2D(Random random, int equalizerSteps) {
        rand = random;
        this.equalizerSteps = equalizerSteps;
        rms = new float[this.equalizerSteps];
        // Any count other than 5 takes the 25-band table, which writes indices 0 to 24, so
        // equalizerSteps must then be at least 25 or the store throws.
        if (this.equalizerSteps == 5)
            initnormalizers5();
        else
            initnormalizers25();
    }

    private void initnormalizers5() {
        normalizers = new float[equalizerSteps];
        normalizers[0] = .012464f;
        normalizers[1] = .0100960005f;
        normalizers[2] = .014928001f;
        normalizers[3] = .041824f;
        normalizers[4] = .035840f;
    }

    private void initnormalizers25() {
        normalizers = new float[equalizerSteps];

            // Each of the five group values is repeated over five neighbouring bands, so bands 0-4
            // share one scale, bands 5-9 the next, and so on.
            normalizers[0] = .012464f;
            normalizers[1] = .012464f;
            normalizers[2] = .012464f;
            normalizers[3] = .012464f;
            normalizers[4] = .012464f;
            normalizers[5] = .0100960005f;
            normalizers[6] = .0100960005f;
            normalizers[7] = .0100960005f;
            normalizers[8] = .0100960005f;
            normalizers[9] = .0100960005f;
            normalizers[10] = .014928001f;
            normalizers[11] = .014928001f;
            normalizers[12] = .014928001f;
            normalizers[13] = .014928001f;
            normalizers[14] = .014928001f;
            normalizers[15] = .041824f;
            normalizers[16] = .041824f;
            normalizers[17] = .041824f;
            normalizers[18] = .041824f;
            normalizers[19] = .041824f;
            normalizers[20] = .035840f;
            normalizers[21] = .035840f;
            normalizers[22] = .035840f;
            normalizers[23] = .035840f;
            normalizers[24] = .035840f;
    }

    /**
     * Calculate the magnitude of a range of frequencies
     *
     * @param data The FFT data from Android's Visualizer
     * @param start The start frequency
     * @param end The end frequency
     * @return the magnitude
     */
    private float magnitudeInPartOfSpectrum(FFTData data, int start, int end) {
        // Sums real squared plus imaginary squared over bins start to end inclusive, taking each
        // bin as the byte pair at 2*index and 2*index+1, then returns the square root. For one bin
        // with bytes 3 and 4 the result is 5. The highest band ends at bin 484, so the array must
        // hold at least 970 bytes.
        float magnitude = 0;

        if (data.bytes != null) {
            for (int index = start; index <= end; index++) {
                byte rfk = data.bytes[2 * index];
                byte ifk = data.bytes[2 * index + 1];
                // The byte products are computed as int, so a squared -128 gives 16384 without
                // wrapping.
                float power = rfk * rfk + ifk * ifk;
                magnitude = magnitude + power;
            }
        }

        magnitude = (float) Math.sqrt(magnitude);

        // Silence or null data yields 0.7 instead of zero, so after rendering no band reads as
        // exactly zero.
        if (magnitude == 0)
            magnitude = 0.7f;

        return magnitude;
    }

    public void renderBaseMidTreble(FFTData data) {
        rcounter++;
        // Five bands cover bins 1-2, 3-9, 10-49, 50-119 and 120-484, narrow at the low end and
        // wide at the top.
        if (equalizerSteps == 5) {
            rms[0] = magnitudeInPartOfSpectrum(data, 1, 2);
            rms[1] = magnitudeInPartOfSpectrum(data, 3, 9);
            rms[2] = magnitudeInPartOfSpectrum(data, 10, 49);
            rms[3] = magnitudeInPartOfSpectrum(data, 50, 119);
            rms[4] = magnitudeInPartOfSpectrum(data, 120, 484);
        } else {
            rms[0] = magnitudeInPartOfSpectrum(data, 1, 2);

            // All of the first five bands take the bins 1-2 value. Neighbouring ranges share their
            // edge bin, so bin 3 counts in both rms[5] and rms[6].
            rms[1] = rms[0];
            rms[2] = rms[0];
            rms[3] = rms[0];
            rms[4] = rms[0];

            rms[5] = magnitudeInPartOfSpectrum(data, 2, 3);
            rms[6] = magnitudeInPartOfSpectrum(data, 3, 4);
            rms[7] = magnitudeInPartOfSpectrum(data, 4, 5);
            rms[8] = magnitudeInPartOfSpectrum(data, 5, 7);
            rms[9] = magnitudeInPartOfSpectrum(data, 7, 9);

            rms[10] = magnitudeInPartOfSpectrum(data, 10, 17);
            rms[11] = magnitudeInPartOfSpectrum(data, 17, 24);
            rms[12] = magnitudeInPartOfSpectrum(data, 24, 31);
            rms[13] = magnitudeInPartOfSpectrum(data, 31, 39);
            rms[14] = magnitudeInPartOfSpectrum(data, 39, 49);

            rms[15] = magnitudeInPartOfSpectrum(data, 49, 59);
            rms[16] = magnitudeInPartOfSpectrum(data, 59, 71);
            rms[17] = magnitudeInPartOfSpectrum(data, 71, 85);
            rms[18] = magnitudeInPartOfSpectrum(data, 85, 100);
            rms[19] = magnitudeInPartOfSpectrum(data, 100, 120);

            rms[20] = magnitudeInPartOfSpectrum(data, 120, 160);
            rms[21] = magnitudeInPartOfSpectrum(data, 160, 210);
            rms[22] = magnitudeInPartOfSpectrum(data, 210, 290);
            rms[23] = magnitudeInPartOfSpectrum(data, 290, 380);
            rms[24] = magnitudeInPartOfSpectrum(data, 380, 484);
        }
    }

    public void yellowToBlue(int freqi) {
        // With normalizer 0.012464 and rms 80, red is about 0.698, green 0.33 + 0.67 * 0.698 ≈
        // 0.798 and blue ≈ 0.302. Nothing clamps here, so a loud band can push red past 1 and blue
        // below 0.
        red = normalizers[freqi] * rms[freqi] * 0.7f;
        green = 0.33f + 0.67f * red;
        blue = 1 - red;
    }

    public void greenToPurple(int freqi) {
        red = normalizers[freqi] * rms[freqi] * 0.7f;

        green = 1 - red;
        blue = 1;
    }

    public void lots(int freqi) {
        // Green and the new red come from the red left by whichever method ran last, so only blue
        // follows this band.
        blue = normalizers[freqi] * rms[freqi];

        green = 0.33f + 0.67f * red;
        red = 1 - red;
    }

    public void lots2(int freqi) {

        blue = normalizers[freqi] * rms[freqi];

        // Green uses the previous red, while the new red mirrors this band's blue.
        green = 0.33f + 0.67f * red;
        red = 1 - blue;
    }


    public void yellowToRed(int freqi) {
        // Red is lifted from its previous value, so repeated calls drive it toward 1: starting
        // from 0 it goes 0.33, 0.55, 0.71 and on.
        red = 0.33f + 0.67f * red;
        green = normalizers[freqi] * rms[freqi];
        blue = 1 - green;
    }

    public void redToBlue(int freqi) {
        blue = normalizers[freqi] * rms[freqi] * 0.85f;
        green = 0;
        red = 1 - blue;
    }

    public void greenToRed(int freqi) {
        blue = 0;
        green = normalizers[freqi] * rms[freqi] * 0.7f;
        red = 1 - green;
    }

    public void slowlyBlueYellowAndGreen(int freqi) {

        // Speeds 0.59, 0.43 and 0.33 times 0.018 give steps of about 0.0106, 0.0077 and 0.0059 per
        // call, turning at 0 and 2.
        changeColorsSlowly(0.59f, 0.43f, 0.33f, 2, 0, 2, 0, 2, 0.0f);

        // Blue rises with the band while green and red fall with it, and adjust then clamps each
        // channel.
        blue = blueFactor * normalizers[freqi] * rms[freqi];

        green = 1 - normalizers[freqi] * rms[freqi];

        red = redFactor * (1 - normalizers[freqi] * rms[freqi]);
        adjust();
    }

    public void slowlyGreenAndRed(int freqi) {

        // Speeds 0.49, 0.63 and 0.43 give steps of about 0.0088, 0.0113 and 0.0077 per call.
        changeColorsSlowly(0.49f, 0.63f, 0.43f, 2, 0, 2, 0, 2, 0);

        // Here blueFactor scales green, so which factor drives which channel differs from method
        // to method.
        green = blueFactor * normalizers[freqi] * rms[freqi];
        blue = 1 - normalizers[freqi] * rms[freqi];
        red = redFactor * (1 - normalizers[freqi] * rms[freqi]);
        adjust();
    }

    public void slowlyLightGreenAndRed(int freqi) {

        changeColorsSlowly(0.49f, 0.63f, 0.43f, 2, 0, 2, 0, 2, 0);

        red = blueFactor * normalizers[freqi] * rms[freqi];
        blue = 1 - normalizers[freqi] * rms[freqi];
        green = redFactor * (1 - normalizers[freqi] * rms[freqi]);
        adjust();
    }

    public void purpleAndGreen(int freqi) {

        changeColorsSlowly(0.49f, 0.63f, 0.43f, 2, 0, 2, 0, 2, 0.0f);

        // Red is held at half strength; only blue and green follow the band.
        red = 0.5f;
        blue = blueFactor * normalizers[freqi] * rms[freqi];
        green = redFactor * (1 - normalizers[freqi] * rms[freqi]);
        adjust();
    }

    public void orangeBlueAndCyan(int freqi) {

        changeColorsSlowly(0.49f, 0.63f, 0.43f, 2, 0, 2, 0, 2, 0.0f);

        red = redFactor * (1 - normalizers[freqi] * rms[freqi]);
        blue = blueFactor * normalizers[freqi] * rms[freqi];
        green = 0.5f;
        adjust();
    }

    private void adjust() {
        // Clamps each channel to 0..1; its callers run it last, after all three channels are set.
        if (blue < 0)
            blue = 0;
        if (red < 0)
            red = 0;
        if (green < 0)
            green = 0;
        if (blue > 1)
            blue = 1;
        if (red > 1)
            red = 1;
        if (green > 1)
            green = 1;
    }

    public void complementaryContrasts(int freqi) {
        // pulseColors2 moves each factor by a random step below 0.005 per call.
        pulseColors2(0.005f);

        red = redFactor * (normalizers[freqi] * rms[freqi]);
        // Blue is built from the red just computed, so red must be set first; in the other order,
        // blue would use the previous call's red.
        blue = blueFactor * (1 - red);
        green = greenFactor * normalizers[freqi] * rms[freqi];
        adjust();
    }

    public void complementaryContrastsG(int freqi) {
        pulseColors2(0.005f);
        red = redFactor * (normalizers[freqi] * rms[freqi]);
        green = greenFactor * normalizers[freqi] * rms[freqi];
        // Blue is built from the green just computed, so green must be assigned before it.
        blue = blueFactor * (1 - green);
        adjust();
    }

    private void complementaryContrastsGreenB(int freqi) {
        pulseColors2(0.005f);

        blue = redFactor * (normalizers[freqi] * rms[freqi]);

        red = blueFactor * (1 - blue);
        green = blueFactor * (1 - blue);
        adjust();
    }

    public void complementaryContrastsGreenR(int freqi) {
        pulseColors2(0.005f);
        red = redFactor * (normalizers[freqi] * rms[freqi]);
        blue = blueFactor * normalizers[freqi] * rms[freqi];
        green = blueFactor * (1 - red);
        adjust();
    }

    public void niceAndSmooth(int freqi) {
        pulseColors2(0.005f);

        red = redFactor * (normalizers[freqi] * rms[freqi]);
        blue = blueFactor * normalizers[freqi] * rms[freqi];
        green = greenFactor * normalizers[freqi] * rms[freqi];
        adjust();
    }

    public void mystikal(int freqi) {
        // pulseColors3 changes a factor only rarely, so most calls leave the factors as they are
        // and the colour follows only the band's magnitude.
        pulseColors3();

        red = redFactor * (normalizers[freqi] * rms[freqi]);
        blue = blueFactor * normalizers[freqi] * rms[freqi];
        green = greenFactor * normalizers[freqi] * rms[freqi];
        adjust();

    }

    /**
     * Moves the red, green and blue factors up and down between randomized limits.
     *
     * @param step upper bound of the random increment applied per call
     */

    private void pulseColors2(float step) {
        float divisor;

        if (randomizePulses) {

            colIncrR1 = rand.nextFloat() * step;
            colIncrg1 = rand.nextFloat() * step;
            colIncrb1 = rand.nextFloat() * step;

            maxR = rand.nextFloat() * 2;
            maxG = rand.nextFloat() * 2;
            maxB = rand.nextFloat() * 2;

            // Each floor is the ceiling divided by the drawn divisor: with maxR 1.2 and a divisor
            // of 4 the floor is 0.3.
            divisor = RandomLibrary.Intervall(rand, 0, 90) / 10 + 2;
            miniR = maxR / divisor;
            divisor = RandomLibrary.Intervall(rand, 0, 90) / 10 + 2;
            miniG = maxG / divisor;
            divisor = RandomLibrary.Intervall(rand, 0, 90) / 10 + 2;
            miniB = maxB / divisor;

            randomizePulses = false;
        }

        // ------------red----------
        if (dirR1) {
            // On reaching the ceiling, a new step and a new ceiling in [0, 2) are drawn and the
            // direction turns down. The factor may overshoot the old ceiling by up to one step.
            if (redFactor < maxR) {
                redFactor = redFactor + colIncrR1;
            } else {
                colIncrR1 = rand.nextFloat() * step;
                maxR = rand.nextFloat() * 2;
                dirR1 = false;
            }
        } else {
            // On reaching the floor, a new floor is drawn as a fraction of the current ceiling and
            // the direction turns up, keeping the current step.
            if (redFactor > miniR) {
                redFactor = redFactor - colIncrR1;
            } else {
                divisor = RandomLibrary.Intervall(rand, 0, 90) / 10 + 2;
                miniR = maxR / divisor;
                dirR1 = true;
            }
        }

        // ------------green----------
        if (dirG1) {
            if (greenFactor < maxG) {
                greenFactor = greenFactor + colIncrg1;
            } else {
                colIncrg1 = rand.nextFloat() * step;
                maxG = rand.nextFloat() * 2;
                dirG1 = false;
            }
        } else {
            if (greenFactor > miniG) {
                greenFactor = greenFactor - colIncrg1;
            } else {
                divisor = RandomLibrary.Intervall(rand, 0, 90) / 10 + 2;
                miniG = maxG / divisor;
                dirG1 = true;
            }
        }

        // ------------blue----------
        if (dirB1) {
            if (blueFactor < maxB) {
                blueFactor = blueFactor + colIncrb1;
            } else {
                colIncrb1 = step * rand.nextFloat();
                maxB = rand.nextFloat() * 2;
                dirB1 = false;
            }
        } else {
            if (blueFactor > miniB) {
                blueFactor = blueFactor - colIncrb1;
            } else {
                divisor = RandomLibrary.Intervall(rand, 0, 90) / 10 + 2;
                miniB = maxB / divisor;
                dirB1 = true;
            }
        }
    }

    private void pulseColors3() {

        // Each factor is redrawn in [0, 2) with chance 0.0002 per call, about once per 5000 calls;
        // the direction flags are left untouched.
        if (rand.nextFloat() < 0.0002f) {
            redFactor = rand.nextFloat() * 2;
        }

        if (rand.nextFloat() < 0.0002f) {
            greenFactor = rand.nextFloat() * 2;
        }

        if (rand.nextFloat() < 0.0002f) {
            blueFactor = rand.nextFloat() * 2;
        }

    }

    private void changeColorsSlowly(float redspeed, float greenspeed,
                                    float bluespeed, float maxred, float minired, float maxgreen,
                                    float minigreen, float maxblue, float miniblue) {

        // Each factor moves by its speed times 0.018 per call and turns at the given bounds,
        // possibly overshooting by one step; with red speed 0.59, red climbs from 0 to 2 in about
        // 189 calls. Unlike pulseColors2, this draws no random values.
        float rangeChangeSpeed = 0.018f;
        float changeColorRed = redspeed * rangeChangeSpeed;
        float changeColorGreen = greenspeed * rangeChangeSpeed;
        float changeColorBlue = bluespeed * rangeChangeSpeed;

        if (dirR1) {
            if (redFactor < maxred) {
                redFactor = redFactor + changeColorRed;
            } else {
                dirR1 = false;
            }
        } else {
            if (redFactor > minired) {
                redFactor = redFactor - changeColorRed;
            } else {
                dirR1 = true;
            }
        }

        if (dirG1) {
            if (greenFactor < maxgreen) {
                greenFactor = greenFactor + changeColorGreen;
            } else {
                dirG1 = false;
            }
        } else {
            if (greenFactor > minigreen) {
                greenFactor = greenFactor - changeColorGreen;
            } else {
                dirG1 = true;
            }
        }

        if (dirB1) {
            if (blueFactor < maxblue) {
                blueFactor = blueFactor + changeColorBlue;
            } else {
                dirB1 = false;
            }
        } else {
            if (blueFactor > miniblue) {
                blueFactor = blueFactor - changeColorBlue;
            } else {
                dirB1 = true;
            }
        }

    }
}
