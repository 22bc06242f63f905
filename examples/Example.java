/*
 * Validates the file named by the first argument and prints "Valid." or each error, then lists the
 * y-cruncher binaries found, picks the first, sets the category named by the second argument, and
 * prints the command, what the launched process printed and its exit code.
 */
import EvdeMex.SubmissionCategories;
import EvdeMex.validation.ValidationFile;
import benchmark.BenchmarkTask;
import benchmark.YCruncherTask;

import java.util.Scanner;

// Runs the library's four jobs as a caller would: Example <validation file> <category>
public class Example
{
    public static void main(String[] args) throws Exception {
        ValidationFile file = new ValidationFile(args[0]);
        if (file.getValidator().getErrors().isEmpty()) {
            System.out.println("Valid.");
        }
        for (String error : file.getValidator().getErrors()) {
            System.out.println("Error: " + error);
        }

        YCruncherTask task = new YCruncherTask();
        BenchmarkTask.BinaryEntry[] binaries = task.findBinaries();
        for (BenchmarkTask.BinaryEntry binary : binaries) {
            System.out.println("Binary: " + binary + " (" + binary.path + ")");
        }

        task.setBinary(binaries[0]);
        // valueOf takes the constant's name, such as PI_25M, not its size text; an unknown name
        // throws IllegalArgumentException.
        task.setCategory(SubmissionCategories.Benchmark.valueOf(args[1]));
        System.out.println("Command: " + task.getCommand());

        Process process = task.launch();
        Scanner output = new Scanner(process.getInputStream()).useDelimiter("\\A");
        System.out.print("Launch printed: " + (output.hasNext() ? output.next() : ""));
        System.out.println("Exit code: " + process.waitFor());
    }
}
