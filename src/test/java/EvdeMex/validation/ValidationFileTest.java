/*
 * Tests ValidationFile on the validation.txt resource: each case edits its text, writes the result
 * to validation.txt in the working directory and parses that copy. The first test checks that the
 * unedited sample passes and that several fields read correctly. The others cover the memory
 * fallback, exceptions for malformed files, and the exact error list each failed check produces.
 */
package EvdeMex.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ValidationFileTest
{
    // Parses a copy of the sample with each (target, replacement) pair of texts replaced
    private static ValidationFile parseWith(String... replacements) throws Exception {
        // Read and written back as UTF-8, so with no edits the text written is the text read.
        String text = new String(Files.readAllBytes(Paths.get(ValidationFileTest.class.getResource("/validation.txt").toURI())), StandardCharsets.UTF_8);
        for (int i = 0; i < replacements.length; i += 2) {
            // Fails, naming the target, if the sample lacks it, so an edit can never silently do
            // nothing.
            assertTrue(replacements[i], text.contains(replacements[i]));
            // replace changes every occurrence, not only the first.
            text = text.replace(replacements[i], replacements[i + 1]);
        }
        // Each call overwrites the same validation.txt, resolved against the working directory.
        Files.write(Paths.get("validation.txt"), text.getBytes(StandardCharsets.UTF_8));
        return new ValidationFile("validation.txt");
    }

    private static List<String> errorsWith(String... replacements) throws Exception {
        return parseWith(replacements).getValidator().getErrors();
    }

    @Test
    public void sampleIsValidAndItsFieldsAreRead() throws Exception {
        ValidationFile file = parseWith();
        assertEquals(Collections.emptyList(), file.getValidator().getErrors());
        assertEquals("Intel(R) Core(TM) i7-5960X CPU @ 3.00GHz", file.processorName);
        assertEquals(2, file.dimms.length);
        assertEquals("DIMM_B1", file.dimms[1].slot);
        assertEquals("Corsair 2666", file.dimms[1].detail);
        assertEquals(68719476736L, file.systemMemory);
        assertEquals(25000000L, file.decimalDigits);
        assertEquals(1.503, file.computationTime, 0);
        assertEquals("0.7.5 Build 9481 (13-HSW ~ Airi)", file.version);
    }

    @Test
    public void missingTotalMemoryFallsBackToUsableMemory() throws Exception {
        // With the total memory text replaced by "0", it reads as 0 and the usable memory from the
        // sample is taken instead.
        assertEquals(68654084096L, parseWith("68,719,476,736 (64.0 GiB)", "0").systemMemory);
    }

    @Test
    public void malformedFilesAreNotParsed() {
        // A changed validation version gives IllegalArgumentException, while a shortened checksum
        // or a renamed "Is Contiguous:" tag gives ParseException.
        assertThrows(IllegalArgumentException.class, () -> parseWith("Validation Version:    1.3", "Validation Version:    1.2"));
        assertThrows(ParseException.class, () -> parseWith("Checksum1:  7f436591", "Checksum1:  7f43659"));
        assertThrows(ParseException.class, () -> parseWith("Is Contiguous:", "Contiguous:"));
    }

    @Test
    public void eachFailedCheckIsRefusedWithItsMessage() throws Exception {
        // Every edit breaks the checksum, which is checked first.
        String checksum = "The checksum does not match: the file was modified.";
        // An edit that touches no checked field gives only the checksum message.
        assertEquals(Arrays.asList(checksum), errorsWith("Tester", "Testes"));
        assertEquals(Arrays.asList(checksum, "The computation was not contiguous."), errorsWith("Is Contiguous:             Yes", "Is Contiguous:             No"));
        assertEquals(Arrays.asList(checksum, "The spot check failed."), errorsWith("6191884322", "6191884323"));
        // 30,000,000 reads as 30000000, which matches no category.
        assertEquals(Arrays.asList(checksum, "No benchmark category has 30000000 decimal digits."), errorsWith("25,000,000", "30,000,000"));
        assertEquals(Arrays.asList(checksum, "The timer sanity check failed."), errorsWith("Timer Sanity Check:        Passed", "Timer Sanity Check:        Failed"));
        // Two edits together, Windows 10.0 and the TSC clock, give the clock message.
        assertEquals(Arrays.asList(checksum, "TSC is banned for Windows 10. Please enable the platform clock."), errorsWith("Windows 6.1", "Windows 10.0", "HPET", "TSC"));
        assertEquals(Arrays.asList(checksum, "A debugger was present."), errorsWith("Is Debugger Present:       No", "Is Debugger Present:       Yes"));
        // 0.6.9 is below the 0.7.1 minimum in checkVersion.
        assertEquals(Arrays.asList(checksum, "y-cruncher v0.7.1 or later is required."), errorsWith("v0.7.5", "v0.6.9"));
    }
}
