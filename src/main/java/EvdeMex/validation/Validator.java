/*
 * Each check method passes one condition and a fixed message to require, which appends only on
 * failure. No check throws, so every check runs, and the list keeps failures in call order,
 * duplicates included. An empty list from getErrors means the file passed. getErrors returns the
 * live list itself.
 */
package EvdeMex.validation;

import EvdeMex.SubmissionCategories;

import java.util.ArrayList;
import java.util.List;

// Collects the reasons a validation file is refused, in the order checked.
public class Validator
{
    private final List<String> errors = new ArrayList<>();

    public void require(boolean ok, String message) {
        if (!ok) {
            this.errors.add(message);
        }
    }

    public void checkChecksum(boolean matches) {
        require(matches, "The checksum does not match: the file was modified.");
    }

    public void checkContiguous(boolean contiguous) {
        require(contiguous, "The computation was not contiguous.");
    }

    public void checkSpotCheck(long decimalDigits, long spotCheck) {
        // Categories are matched by digit count alone: 25000000 selects PI_25M, whose spotCheck
        // must then equal the value read, and the first match ends the search.
        for (SubmissionCategories.Benchmark benchmark : SubmissionCategories.Benchmark.values()) {
            if (benchmark.decimalDigits == decimalDigits) {
                require(benchmark.spotCheck == spotCheck, "The spot check failed.");
                return;
            }
        }
        require(false, "No benchmark category has " + decimalDigits + " decimal digits.");
    }

    public void checkTimer(boolean timerSane) {
        require(timerSane, "The timer sanity check failed.");
    }

    public void checkFrequency(boolean frequencySane) {
        require(frequencySane, "The frequency sanity check failed.");
    }

    public void checkDebugger(boolean noDebugger) {
        require(noDebugger, "A debugger was present.");
    }

    // Requires 0.7.1 or later, compared number by number; missing numbers count as 0.
    public void checkVersion(int[] version) {
        int[] minimum = { 0, 7, 1 };
        int comparison = 0;
        // The loop stops at the first number that differs. {0, 6, 9} gives -1 at the second number
        // and fails, {0, 7} reads as 0.7.0 and fails, and {1} passes at once.
        for (int i = 0; comparison == 0 && i < minimum.length; i++) {
            comparison = Integer.compare(i < version.length ? version[i] : 0, minimum[i]);
        }
        require(comparison >= 0, "y-cruncher v0.7.1 or later is required.");
    }

    public List<String> getErrors() {
        return this.errors;
    }
}
