/*
 * Builds identifier strings by concatenating, with no separator between them, the formatted IP,
 * JVM, high-time, low-time and count values from IdGeneratorHelper. An optional prefix is joined
 * to the result with a hyphen. One shared instance, created when the class initialises, is
 * returned by getInstance.
 */
package com.welriza.android.common.utils;

public class IdHexGenerator{
	public static final String PREFIX_SEPRATOR = "-";

	private static final String SEPRATOR = "";

	public String generate() {
		// SEPRATOR is empty, so the id starts empty and each formatted piece is appended directly
		// after the previous one.
		String id = SEPRATOR;
		id = id + IdGeneratorHelper.format(IdGeneratorHelper.getIP());
		id = id + IdGeneratorHelper.format(IdGeneratorHelper.getJVM());
		id = id + IdGeneratorHelper.format(IdGeneratorHelper.getHiTime());
		id = id + IdGeneratorHelper.format(IdGeneratorHelper.getLoTime());
		id = id + IdGeneratorHelper.format(IdGeneratorHelper.getCount());

		return id;
	}

	public String generate(String prefix) {
		// For example, the prefix "user" gives "user-" followed by the generated id.
		return prefix + PREFIX_SEPRATOR + generate();
	}

	public String compose(String className, String post) {
		return className + PREFIX_SEPRATOR + post;
	}

	public static IdHexGenerator getInstance(){
		return instance;
	}

	private static IdHexGenerator instance = new IdHexGenerator();
}
