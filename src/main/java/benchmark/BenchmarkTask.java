/*
 * Abstract base for launching one benchmark run. Subclasses supply the label and build the command
 * line from the category, the binary path and the contiguous and timer flags. Each setter clears
 * the cached command, so the next getCommand rebuilds it. launch runs that command either through
 * a generated script or in a separate cmd window, and findBinaries offers the known executables
 * found under Binaries/ as choices for setBinary.
 */
package benchmark;

import EvdeMex.SubmissionCategories;
import EvdeMex.util.ScriptRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BenchmarkTask
{
    /**
     * The order of this list sets the order of entries that findBinaries returns after
     * Auto-Select; both naming schemes are looked up.
     */
    private String[] binaryNames = { "x86", "x86 SSE3", "x64 SSE3 ~ Kasumi", "x64 SSE4.1 ~ Nagisa", "x64 SSE4.1 ~ Ushio", "x64 AVX ~ Hina", "x64 XOP ~ Miyu", "x64 AVX2 ~ Airi", "x64 ADX ~ Kurumi", "x64 AVX512-CD", "x64 AVX512-DQ", "x64 AVX512-IFMA", "00-x86", "04-P4P", "05-A64 ~ Kasumi", "07-PNR ~ Nagisa", "08-NHM ~ Ushio", "11-SNB ~ Hina", "11-BD1 ~ Miyu", "13-HSW ~ Airi", "14-BDW ~ Kurumi", "16-KNL", "17-ZD1 ~ Yukina", "17-SKX", "17-CNL" };

    private String command;
    protected SubmissionCategories.Benchmark category;
    private boolean useScript;

    public abstract String getLabel();

    protected abstract String buildCommand();

    // Builds the command lazily; setters reset the cached value
    public String getCommand() {
    	// With no category the method returns an empty string without caching it, so setting a
    	// category later still leads to a build.
    	if (this.category == null) return "";
    	if (this.command == null) {
    		this.command = buildCommand();
    	}
        return this.command;
    }
	protected boolean contiguous;
	protected boolean timerSane;
    protected String binaryPath;

    public Process launch() throws IOException {
        if (this.useScript) {
            // The script first changes to the parent of the script's own directory (batch %~dp0),
            // then runs the command on the next line.
            return ScriptRunner.run("benchmark", "cd /d \"%~dp0\\..\\\r\n" + getCommand());
        }
        // start /w makes the outer cmd wait until the started window's command finishes, so the
        // returned Process lasts as long as the benchmark.
        return Runtime.getRuntime().exec("cmd /c start /w cmd /c \"" + getCommand() + "\"");
    }

    public SubmissionCategories.Benchmark getCategory() {
        return this.category;
    }

    public void setCategory(SubmissionCategories.Benchmark category) {
        this.category = category;
        this.command = null;
    }

    public void setUseScript(boolean useScript) {
        this.useScript = useScript;
        this.command = null;
    }

    public void setContiguous(boolean contiguous) {
        this.contiguous = contiguous;
        this.command = null;
    }

    public void setTimerSane(boolean timerSane) {
        this.timerSane = timerSane;
        this.command = null;
    }

    public void setBinary(BinaryEntry binary) {
        this.binaryPath = binary.path;
        // Paths containing a space are wrapped in quotes so the command line treats them as one
        // argument.
        if (this.binaryPath.indexOf(" ") != -1) {
            this.binaryPath = "\"" + this.binaryPath + "\"";
        }
        this.command = null;
    }

    public BinaryEntry[] findBinaries() {
        List<BinaryEntry> binaries = new ArrayList<>();

        // Auto-Select is always the first entry and carries a bare program name rather than a path
        // under Binaries/.
        binaries.add(new BinaryEntry("Auto-Select", "y-cruncher"));

        File[] files = new File("Binaries/").listFiles();
        // listFiles returns null when Binaries/ is missing or is not a directory, leaving
        // Auto-Select as the only entry.
        if (files != null) {
            Map<String,File> map = new HashMap<>();
            for (File file : files) {
                map.put(file.getName(), file);
            }

            // Known binaries may appear with or without the .exe extension
            for (String name : this.binaryNames) {
                File file = map.get(name);
                if (file != null) {
                    binaries.add(new BinaryEntry(name, file.getPath()));
                }

                // If a name exists both with and without .exe, both files are listed under the
                // same display name.
                file = map.get(name + ".exe");
                if (file != null) {
                    binaries.add(new BinaryEntry(name, file.getPath()));
                }
            }
        }

        BinaryEntry[] output = new BinaryEntry[binaries.size()];
        binaries.toArray(output);
        return output;
    }

    public class BinaryEntry {
        public final String name;
        public final String path;

        public BinaryEntry(String name, String path) {
            this.name = name;
            this.path = path;
        }

        @Override
        public String toString() {
            return this.name;
        }
    }
}
