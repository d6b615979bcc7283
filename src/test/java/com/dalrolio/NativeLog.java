/*
 * Each instance remembers how many lines the log file had when it was made, and calls() returns
 * only lines written after that. Create one before the action being checked.
 */
package com.dalrolio;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Reads what the native game stand-in was called with (it appends a line a call to $BATTLEALERT_LOG). */
public final class NativeLog {

	private static final Path PATH = Paths.get(System.getenv("BATTLEALERT_LOG"));
	/**
	 * Counted when the instance is made; a log file that has not been written yet counts as zero
	 * lines.
	 */
	private final int start = all().size();

	/** The calls since this log was made, as "name(arg[, arg])". */
	public List<String> calls() {
		List<String> all = all();
		List<String> calls = new ArrayList<>();
		for (String line : all.subList(start, all.size())) {
			// Every log line is expected to start with this prefix, which is cut off here.
			calls.add(line.substring("battlealert: ".length()));
		}
		return calls;
	}

	/** The latest call since this log was made, or "" when there is none. */
	public String last() {
		List<String> calls = calls();
		return calls.isEmpty() ? "" : calls.get(calls.size() - 1);
	}

	private static List<String> all() {
		try {
			// A missing file reads as empty, and a read error fails the test as an AssertionError.
			return Files.exists(PATH) ? Files.readAllLines(PATH) : new ArrayList<>();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
