/*
 * Supplies the y-cruncher label and a command of the form binary path, "bench", size, such as
 * "y-cruncher bench 25m".
 */
package benchmark;

public class YCruncherTask extends BenchmarkTask
{
    @Override
    public String getLabel() {
        return "y-cruncher";
    }

    @Override
    protected String buildCommand() {
        return this.binaryPath + " bench " + this.category.size;
    }
}
