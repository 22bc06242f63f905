package EvdeMex.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class ScriptRunner
{
    // Writes the script to Scripts/<name>.bat under the working directory and starts it; like a
    // direct launch, "start /w" makes the process end when the script's window closes.
    public static Process run(String name, String script) throws IOException {
        File file = new File("Scripts", name + ".bat");
        Files.createDirectories(file.getParentFile().toPath());
        // The script is encoded in the platform default charset, and an existing script of the
        // same name is overwritten.
        Files.write(file.toPath(), script.getBytes());
        return Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start", "/w", file.getPath() });
    }
}
