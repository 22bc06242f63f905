/*
 * Tests how YCruncherTask finds binaries, builds commands and launches them. JUnit makes a new
 * instance for each test, so each test starts with a fresh task, and the @After method deletes
 * Binaries and its files so discovery starts empty. The launch test compares what the started
 * process printed with the command line launch passed to cmd and the script it wrote.
 */
package benchmark;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;

import EvdeMex.SubmissionCategories.Benchmark;

// Runs in target/, with the cmd stand-in first on PATH (see pom.xml).
public class BenchmarkTaskTest
{
    private final YCruncherTask task = new YCruncherTask();

    @After
    public void removeBinaries() {
        // listFiles returns null when Binaries does not exist, as after a test that never made it;
        // the directory itself can only be deleted once empty.
        File[] files = new File("Binaries").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        new File("Binaries").delete();
    }

    // What the process printed, once it has ended with exit code 0
    private static String output(Process process) throws Exception {
        // The \A delimiter makes the whole stream one token, and hasNext is false when nothing was
        // printed.
        Scanner scanner = new Scanner(process.getInputStream(), "UTF-8").useDelimiter("\\A");
        String output = scanner.hasNext() ? scanner.next() : "";
        // Output is read before waitFor, so a full pipe cannot stall the process.
        assertEquals(0, process.waitFor());
        return output;
    }

    @Test
    public void findBinariesListsAutoSelectThenKnownBinariesInOrder() throws Exception {
        BenchmarkTask.BinaryEntry[] binaries = this.task.findBinaries();
        // With no Binaries directory, only the auto-select entry is listed, and its path is the
        // bare name.
        assertEquals(1, binaries.length);
        assertEquals("y-cruncher", binaries[0].path);

        new File("Binaries").mkdir();
        for (String name : new String[] { "13-HSW ~ Airi", "x64 AVX2 ~ Airi.exe", "unknown.exe" }) {
            new File("Binaries", name).createNewFile();
        }
        binaries = this.task.findBinaries();
        // unknown.exe is left out and the ".exe" file comes first, as the expected string fixes;
        // toString drops ".exe" while the path keeps it.
        assertEquals("[Auto-Select, x64 AVX2 ~ Airi, 13-HSW ~ Airi]", Arrays.toString(binaries));
        assertEquals("Binaries/x64 AVX2 ~ Airi.exe", binaries[1].path);
    }

    @Test
    public void getCommandFollowsBinaryAndCategory() {
        assertEquals("", this.task.getCommand());
        this.task.setBinary(this.task.findBinaries()[0]);
        this.task.setCategory(Benchmark.PI_25M);
        assertEquals("y-cruncher bench 25m", this.task.getCommand());
        this.task.setCategory(Benchmark.PI_1B);
        assertEquals("y-cruncher bench 1b", this.task.getCommand());
        this.task.setBinary(this.task.new BinaryEntry("13-HSW ~ Airi", "Binaries/13-HSW ~ Airi"));
        // A path containing spaces is quoted in the command.
        assertEquals("\"Binaries/13-HSW ~ Airi\" bench 1b", this.task.getCommand());
    }

    @Test
    public void launchStartsTheCommandThroughCmdDirectlyOrByScript() throws Exception {
        this.task.setBinary(this.task.findBinaries()[0]);
        this.task.setCategory(Benchmark.PI_25M);
        assertEquals("cmd /c start /w cmd /c \"y-cruncher bench 25m\"\n", output(this.task.launch()));

        this.task.setUseScript(true);
        String output = output(this.task.launch());
        // The script first changes to the parent of its own Scripts folder, then runs the same
        // command; its lines are joined with \r\n.
        String script = "cd /d \"%~dp0\\..\\\r\ny-cruncher bench 25m";
        assertEquals(script, new String(Files.readAllBytes(Paths.get("Scripts", "benchmark.bat")), StandardCharsets.UTF_8));
        assertEquals("cmd /c start /w Scripts/benchmark.bat\n" + script, output);
    }
}
