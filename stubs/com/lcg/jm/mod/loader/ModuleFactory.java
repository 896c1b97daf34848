/*
 * Stand-in for the game's music library com.lcg.jm, which can't be had: loads a module from a
 * stream through javamod.
 */
package com.lcg.jm.mod.loader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ModuleFactory {
	static {
		// javamod knows a format only once its loader class is loaded.
		try {
			Class.forName("de.quippy.javamod.multimedia.mod.loader.tracker.ProTrackerMod");
		} catch (ClassNotFoundException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * javamod reads a module from a file or URL, so the stream is copied to a temporary file.
	 */
	public static Module getInstance(InputStream in) throws IOException {
		File f = File.createTempFile("module", ".mod");
		try {
			Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			de.quippy.javamod.multimedia.mod.loader.Module m =
					de.quippy.javamod.multimedia.mod.loader.ModuleFactory.getInstance(f);
			if (m == null)
				throw new IOException("Not a module");
			return new Module(m);
		} finally {
			f.delete();
		}
	}
}
