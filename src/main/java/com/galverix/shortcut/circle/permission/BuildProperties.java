/*
 * Reads the system build.prop file from the Android root directory into a Properties table on each
 * load call, and answers lookups from that table.
 */
package com.galverix.shortcut.circle.permission;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

@SuppressWarnings("WeakerAccess")
public class BuildProperties {

	private final Properties properties;

	/**
	 * The file is read in the constructor, and the stream is closed in finally even if parsing
	 * throws; a missing or unreadable file reaches the caller as an IOException from load.
	 */
	private BuildProperties() throws IOException {
		final InputStream inputStream = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
		this.properties = new Properties();
		try {
			properties.load(inputStream);
		} finally {
			inputStream.close();
		}
	}

	public static BuildProperties load() throws IOException {
		return new BuildProperties();
	}

	@SuppressWarnings("unused")
	public String getProperty(String name) {
		// Returns null when the name is absent.
		return properties.getProperty(name);
	}

	@SuppressWarnings("unused")
	public String getProperty(String name, String defaultValue) {
		return properties.getProperty(name, defaultValue);
	}
}
