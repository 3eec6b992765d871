package mobile.visuals.inter.curvest.musicvisualization;

/** Wrapper class for FFT data to store */
    public class FFTData {
        /**
         * Interleaved real and imaginary FFT bytes; may be null, which the magnitude code treats
         * as silence.
         */
        public final byte[] bytes;

        public FFTData(byte[] bytes) {
            this.bytes = bytes;
        }
    }
