/*
 * Stand-in for the game's music library com.lcg.jm, which can't be had: a loaded module, held
 * as a module of javamod, which does the loading and mixing.
 */
package com.lcg.jm.mod.loader;

public class Module {
	public final de.quippy.javamod.multimedia.mod.loader.Module mod;

	Module(de.quippy.javamod.multimedia.mod.loader.Module m) {
		mod = m;
	}
}
