/*
 * Accepts files whose last modification is strictly before the cutoff, in epoch milliseconds.
 */
package net.belmelix;

import java.io.File;
import java.io.FileFilter;

final class ExpiredFileFilter implements FileFilter {
	final long cutoff;

	ExpiredFileFilter(long cutoff) {
		this.cutoff = cutoff;
	}

	@Override
	public boolean accept(File f) {
		return (f.lastModified() < cutoff);
	}
}
