/*
 * Reads a version 1.3 validation text file field by field into the inherited report fields and its
 * own fields, then runs the result through the inherited validator. parse reads labelled values in
 * a fixed order, with readDimms consuming the block of DIMM lines in between. After all fields are
 * read, it derives a version string, loads the raw file bytes and runs each validator check.
 * checksumMatches compares a salted SHA-512 digest against Checksum1, and checkTimerBan rejects
 * the TSC reference clock on certain Windows versions.
 */
package EvdeMex.validation;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.DatatypeConverter;

public class ValidationFile extends ValidationParser
{
    private String validationVersion;
    private String programName;
    private String tuning;
    private String user;
    private long physicalCores;
    private long numaNodes;
    private long workingMemory;
    private long totalMemory;
    private double wallTime;
    private long spotCheck;
    private long referenceClock0;
    private long referenceClock1;
    private long referenceClock2;
    private String checksum0;
    private String checksum1;

    public ValidationFile(String filename) throws IOException, ParseException
	{
		super(filename);
	}

    @Override
    protected void parse() throws IOException, ParseException {
        // Only validation version "1.3" is accepted; any other value throws
        // IllegalArgumentException before the "Parsing" line is printed or any other field is
        // read.
        this.validationVersion = readString("Validation Version:");

        if (!validationVersion.equals("1.3"))
            throw new IllegalArgumentException();

        System.out.println("Parsing: " + this.filePath);

        this.programName = readString("Program:");
        this.tuning = readString("Tuning:");
        this.user = readString("User:");

        this.operatingSystem = readString("Operating System:");

        // "Processor(s):", "Motherboard:" and "Memory:" are section headers; they are read only to
        // step past them and their values are discarded.
        readString("Processor(s):");
        this.processorName = readString("Name:");
        this.logicalCores = readLong("Logical Cores:");
        this.physicalCores = readLong("Physical Cores:");
        this.sockets = readLong("Sockets:");
        this.numaNodes = readLong("NUMA Nodes:");
        this.baseFrequency = readLong("Base Frequency:");

        readString("Motherboard:");
        this.motherboardManufacturer = readString("Manufacturer:");
        this.motherboardModel = readString("Model:");
        this.motherboardVersion = readString("Version:");
        this.motherboardSerialNumber = readString("Serial Number:");

        readLong("Memory:");
        long usableMemory = readLong("Usable Memory:");

        // Fall back to the usable memory when no total is reported
        this.systemMemory = readLong("Total Memory:");
        if (this.systemMemory == 0)
            this.systemMemory = usableMemory;

        this.dimms = readDimms();

        this.constant = readString("Constant:");
        this.algorithm = readString("Algorithm:");
        this.decimalDigits = readLong("Decimal Digits:");
        this.hexadecimalDigits = readLong("Hexadecimal Digits:");
        this.computationMode = readString("Computation Mode:");
        this.threadingMode = readString("Threading Mode:");
        this.workingMemory = readLong("Working Memory:");
        // The "Total Memory:" label appears a second time here, in the computation section, and
        // this value goes into totalMemory rather than systemMemory.
        this.totalMemory = readLong("Total Memory:");
        this.startDate = readString("Start Date:");
        this.endDate = readString("End Date:");
        this.computationTime = readDouble("Total Computation Time:");
        this.wallTime = readDouble("Start-to-End Wall Time:");
        this.cpuUtilization = readDouble("CPU Utilization:");
        this.multiCoreEfficiency = readDouble("Multi-core Efficiency:");
        long spotCheckValue = readHex("Spot Check:");
        // Any text other than "Failed" counts as passing a sanity check, while a debugger counts
        // as present and a run as contiguous only on an exact "Yes".
        boolean timerSane = !readString("Timer Sanity Check:").equals("Failed");
        boolean frequencySane = !readString("Frequency Sanity Check:").equals("Failed");
        this.referenceClock = readString("Reference Clock:");
        this.referenceClock0 = readLong("Reference Clock 0:");
        this.referenceClock1 = readLong("Reference Clock 1:");
        this.referenceClock2 = readLong("Reference Clock 2:");
        boolean isDebuggerPresent = readString("Is Debugger Present:").equals("Yes");
        boolean isContiguous = readString("Is Contiguous:").equals("Yes");
        this.checksum0 = readString("Checksum0:");
        // A SHA-512 digest printed in hex is 64 bytes times 2, so 128 characters; a shorter
        // checksum rejects the file before any check runs.
        if (this.checksum0.length() < 128)
            throw new ParseException("Invalid Validation File", 0);
        this.checksum1 = readString("Checksum1:");
        if (this.checksum1.length() < 128)
            throw new ParseException("Invalid Validation File", 0);

        // Drops the 12-character program prefix and appends the tuning, so "...v0.7.5" with tuning
        // "x64 AVX2" gives "0.7.5 (x64 AVX2)"; a program name shorter than 12 characters throws
        // StringIndexOutOfBoundsException.
        this.version = (this.programName.substring("y-cruncher v".length()) + " (" + this.tuning + ")");

        this.parsedVersion = parseVersion(this.version);
        // The validator checks run only after every field has been read, so any parse error stops
        // the method before a single check is made.
        this.fileBytes = Files.readAllBytes(Paths.get(this.filePath));

        this.validator.checkChecksum(checksumMatches());
        this.validator.checkContiguous(isContiguous);
        this.validator.checkSpotCheck(this.decimalDigits, spotCheckValue);
        this.validator.checkTimer(timerSane);
        this.validator.checkFrequency(frequencySane);
        checkTimerBan();
        this.validator.checkDebugger(!isDebuggerPresent);
        this.validator.checkVersion(this.parsedVersion);
    }

    // Reads consecutive "DIMM:" lines; stops at the first line without the tag
    public DimmInfo[] readDimms() throws IOException {
        List<DimmInfo> list = new ArrayList<>();

        String dimmTag = "DIMM:";

        // The line that ends the loop has already been taken from the reader and is not put back,
        // so reading resumes with the line after it.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            int dimmTagIndex = line.indexOf(dimmTag);
            if (dimmTagIndex == -1) {
                break;
            }
            int contentIndex = dimmTagIndex + dimmTag.length();
            while ((contentIndex < line.length()) && (line.charAt(contentIndex) == ' ')) {
                contentIndex++;
            }
            // For example, "DIMM:  A1 - 8 GB - DDR4" gives slot "A1", module "8 GB" and detail
            // "DDR4"; a line with fewer than two " - " separators throws
            // ArrayIndexOutOfBoundsException, and extra parts are ignored.
            String[] parts = line.substring(contentIndex).split(Pattern.quote(" - "));
            DimmInfo dimm = new DimmInfo();
            dimm.slot = parts[0].trim();
            dimm.module = parts[1].trim();
            dimm.detail = parts[2].trim();
            list.add(dimm);
        }

        DimmInfo[] ret = new DimmInfo[list.size()];
        return list.toArray(ret);
    }

    private void checkTimerBan() {
        // The operating system is matched by prefix, so "Windows 6.3.9600" falls into the 8.1
        // branch, and the matching requirement fails whenever the reference clock is TSC.
        if (this.operatingSystem.startsWith("Windows 6.2")) {
            this.validator.require(!isTsc(), "TSC is banned for Windows 8. Please enable the platform clock.");
        }
        if (this.operatingSystem.startsWith("Windows 6.3")) {
            this.validator.require(!isTsc(), "TSC is banned for Windows 8.1. Please enable the platform clock.");
        }
        if (this.operatingSystem.startsWith("Windows 10")) {
            this.validator.require(!isTsc(), "TSC is banned for Windows 10. Please enable the platform clock.");
        }
    }

    private boolean isAcpiOrHpet() {
        // Only exact matches "ACPI" or "HPET" return true; a null reference clock throws
        // NullPointerException.
        switch (this.referenceClock) {
        case "ACPI":
        case "HPET":
            return true;
        }
        return false;
    }

    private boolean isTsc() {
        // Only the exact string "TSC" matches; a null reference clock throws NullPointerException.
        switch (this.referenceClock) {
        case "TSC":
            return true;
        }
        return false;
    }

    // Salted SHA-512 of the file content must equal Checksum1
    private boolean checksumMatches() throws ParseException {
        // The digest is first fed the 8 salt bytes, written in reversed byte order, and then the
        // hashed file bytes; printHexBinary returns uppercase hex, so the result is lowercased
        // before comparing with Checksum1. A missing SHA-512 provider is reported as a mismatch.
        byte[] hashedBytes = getHashedBytes("UTF-8");
        ByteBuffer byteBuffer = ByteBuffer.allocate(8);
        byteBuffer.putLong(Long.reverseBytes(5009795627304820503L));
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-512");
            digest.update(byteBuffer.array());
            return DatatypeConverter.printHexBinary(digest.digest(hashedBytes)).toLowerCase().equals(this.checksum1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds the three " - "-separated parts of one DIMM line.
     */
    class DimmInfo {
        String slot;
        String module;
        String detail;
    }
}
