/*
 * Command-line entry point that parses options with Apache Commons CLI, checks for an existing
 * input file, an output path and integer start and end indices, and passes them to
 * SequenceUtils.slice. Each validation failure prints a message to standard error and exits with
 * status -1, while -h prints usage and exits with 0. The index strings are parsed only after all
 * options have been read, so a missing required option is reported before a malformed number.
 */
package com.calvetro.fileSequenceUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class FSUMain {
	public static void main(String[] args) {
		File inputFile = null;
		File outputFile = null;
		boolean optionVerbose = false;
		// Both indices are kept as strings until parsed; the end value defaults to "-1", which
		// stays in place when -end is omitted.
		String optionStartIndexValue = "0";
		String optionEndIndexValue = "-1";
		int startIndex = 0;
		int endIndex = -1;
		
		Options options = new Options();
		options.addOption("h", false, "Show help");
		options.addOption("h", "help", false, "Show help");
		options.addOption("input", true, "Input fasta sequence file");
		options.addOption("output", true, "Output fasta sequence file");
		options.addOption("verbose", false, "Verbose");
		options.addOption("operation", true, "Operation: slice");
		options.addOption("start", true, "Start index");
		options.addOption("end", true, "End index");
		CommandLineParser cli = new GnuParser();
		try {
			CommandLine cmd = cli.parse(options, args);
			// Help is checked before the required options, so -h on its own succeeds without an
			// input file.
			if(cmd.hasOption("h")) {
				printHelp(options);
				System.exit(0);
			}
			if (cmd.hasOption("input")) {
				inputFile = new File(cmd.getOptionValue("input"));
				// isFile is false both for a path that does not exist and for a directory, so
				// either one stops the program here.
				if (!inputFile.isFile()) {
					System.err.println("Error: invalid FASTA input file");
					System.exit(-1);
				}
			} else {
				System.err.println("Error: invalid FASTA input file");
				System.exit(-1);
			}
			if (cmd.hasOption("output")) {
				outputFile = new File(cmd.getOptionValue("output"));
			} else {
				System.err.println("Output file path is required");
				System.exit(-1);
			}
			if (cmd.hasOption("verbose")) {
				optionVerbose = true;
			}
			if (cmd.hasOption("start")) {
				optionStartIndexValue = cmd.getOptionValue("start");
			} else {
				System.err.println("Error: start is required");
				System.exit(-1);
			}
			if (cmd.hasOption("end")) {
				try {
					optionEndIndexValue = cmd.getOptionValue("end");
				} catch (Exception ex) {
					System.err.println("Error: invalid end index");
					System.exit(-1);
				}
			}

			try {
				startIndex = Integer.parseInt(optionStartIndexValue);
			} catch (Exception ex) {
				System.err.println("Error: invalid start index");
				System.exit(-1);
			}
			
			try {
				endIndex = Integer.parseInt(optionEndIndexValue);
			} catch (Exception ex) {
				System.err.println("Error: invalid end index");
				System.exit(-1);
			}
			
			// The -1 default skips this check whatever the start is; otherwise the range must be
			// non-empty, so start 10 with end 10 is rejected.
			if(endIndex != -1 && endIndex <= startIndex) {
				System.err.println("Error: end index cannot be lower than start index");
				System.exit(-1);
			}
			
			// An IOException raised while slicing prints its stack trace and ends the program with
			// status -1.
			try {
				SequenceUtils.slice(inputFile, startIndex, endIndex, outputFile);
			} catch (IOException e) {
				e.printStackTrace();
				System.exit(-1);
			}
		} catch (ParseException e) {
			System.err.println("Invalid arguments");
			printHelp(options);
			System.exit(-1);
		}
	}
	
	/**
	 * Prints a short header and then the usage table built from the registered options.
	 */
	private static void printHelp(Options options) {
		System.out.println("Sequence file utilities.\n\n");
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp( "PolyCheck.jar", options);
	}
}
