/*
 * Holds every field read from a validation file, plus the helpers a subclass's parse() uses to
 * read them. The constructor opens the file as UTF-8, stores the reader and calls parse();
 * try-with-resources closes the reader as soon as parse() returns, so all reading must happen
 * inside it. Each read helper advances the one shared reader, so fields must be read in file
 * order. Failed checks go into validator as messages, while malformed input throws. getHashedBytes
 * reads fileBytes, which this class never assigns, so a subclass must fill it before that call.
 */
package EvdeMex.validation;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Reads a validation file field by field; subclasses read the fields of their layout in parse().
public abstract class ValidationParser
{
    protected String filePath;
    protected BufferedReader reader;
    protected Validator validator = new Validator();

    protected String operatingSystem;
    protected String processorName;
    protected long logicalCores;
    protected long sockets;
    protected long baseFrequency;
    protected String motherboardManufacturer;
    protected String motherboardModel;
    protected String motherboardVersion;
    protected String motherboardSerialNumber;
    protected long systemMemory;
    protected ValidationFile.DimmInfo[] dimms;
    protected String constant;
    protected String algorithm;
    protected long decimalDigits;
    protected long hexadecimalDigits;
    protected String computationMode;
    protected String threadingMode;
    protected String startDate;
    protected String endDate;
    protected double computationTime;
    protected double cpuUtilization;
    protected double multiCoreEfficiency;
    protected String referenceClock;
    protected String version;
    protected int[] parsedVersion;
    protected byte[] fileBytes;

    /**
     * parse() runs inside this constructor, so it runs before any field initializers a subclass
     * declares.
     */
    public ValidationParser(String filename) throws IOException, ParseException {
        this.filePath = filename;
        try (BufferedReader reader = Files.newBufferedReader(Paths.get(filename), StandardCharsets.UTF_8)) {
            this.reader = reader;
            parse();
        }
    }

    protected abstract void parse() throws IOException, ParseException;

    // Reads on to the next line that starts with the tag and returns the rest of it; reads only go
    // forward, skipping the lines in between.
    protected String readString(String tag) throws IOException, ParseException {
        // When no line matches before end of input, the rest of the file has been consumed and
        // ParseException is thrown with offset 0.
        for (String line = this.reader.readLine(); line != null; line = this.reader.readLine()) {
            line = line.trim();
            if (line.startsWith(tag)) {
                // Lines and values are both trimmed: the line "  Cores:  8 " read with tag
                // "Cores:" gives "8".
                return line.substring(tag.length()).trim();
            }
        }
        throw new ParseException("Missing field: " + tag, 0);
    }

    // The number at the start of the value without its "," separators; an empty value gives 0.
    protected long readLong(String tag) throws IOException, ParseException {
        // "68,719,476,736 (64.0 GiB)" matches "68,719,476,736", which gives 68719476736. A value
        // that starts with a letter matches nothing and also gives 0.
        String number = leadingNumber(readString(tag), "[0-9,]*");
        return number.isEmpty() ? 0 : Long.parseLong(number);
    }

    protected double readDouble(String tag) throws IOException, ParseException {
        // Like readLong, but dots are kept, so "1.503 seconds" gives 1.503.
        String number = leadingNumber(readString(tag), "[0-9,.]*");
        return number.isEmpty() ? 0 : Double.parseDouble(number);
    }

    protected long readHex(String tag) throws IOException, ParseException {
        // The whole trimmed value must be hexadecimal, with no suffix, or NumberFormatException is
        // thrown; up to 16 digits fit.
        return Long.parseUnsignedLong(readString(tag), 16);
    }

    private static String leadingNumber(String value, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(value);
        // Both patterns match the empty string, so lookingAt always succeeds and group() always
        // has a match to return.
        matcher.lookingAt();
        return matcher.group().replace(",", "");
    }

    // The dot-separated numbers at the start of the version, e.g. {0, 7, 5} for "0.7.5 Build 9481"
    protected int[] parseVersion(String version) throws ParseException {
        // The match is anchored at the start, so "v0.7.5" with its leading "v" throws.
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)*").matcher(version);
        if (!matcher.lookingAt()) {
            throw new ParseException("Invalid version: " + version, 0);
        }
        String[] parts = matcher.group().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part too large for an int throws NumberFormatException.
            numbers[i] = Integer.parseInt(parts[i]);
        }
        return numbers;
    }

    // What the salted checksum covers: the file's text before the "Checksum1:" tag.
    protected byte[] getHashedBytes(String charsetName) throws ParseException {
        Charset charset = Charset.forName(charsetName);
        // The cut is found in decoded text and re-encoded with the same charset. Only the first
        // "Checksum1:" counts, and the tag itself is left out.
        String text = new String(this.fileBytes, charset);
        int end = text.indexOf("Checksum1:");
        if (end == -1) {
            throw new ParseException("Missing field: Checksum1:", 0);
        }
        return text.substring(0, end).getBytes(charset);
    }

    public Validator getValidator() {
        return this.validator;
    }
}
