package EvdeMex;

public class SubmissionCategories
{
    public enum Benchmark
    {
        /**
         * Digit counts must stay distinct, because Validator.checkSpotCheck uses the first
         * constant whose count matches.
         */
        PI_25M("25m", 25000000L, 0x6191884322L),
        PI_1B("1b", 1000000000L, 0x5275045519L),
        PI_2_5B("2.5b", 2500000000L, 0x7255998083L),
        PI_5B("5b", 5000000000L, 0x5440797257L),
        PI_10B("10b", 10000000000L, 0x4758821220L);

        // The size argument of the benchmark command
        public final String size;
        /**
         * The digit count a file must report to belong to this category.
         */
        public final long decimalDigits;
        // The last ten decimal digits of pi at this size, read as hexadecimal like the file's
        // "Spot Check:" line
        public final long spotCheck;

        Benchmark(String size, long decimalDigits, long spotCheck) {
            this.size = size;
            this.decimalDigits = decimalDigits;
            this.spotCheck = spotCheck;
        }
    }
}
