/*
 * Scans offer directory entries and adds a .pre file to the owning task's cachedAwards when it
 * loads, its stored file name equals its real name, and its package passes Blocker.checkPackage.
 */
package net.prisanex.offers;

import java.io.File;
import java.io.FileFilter;

final class PreFileFilter implements FileFilter {
	final OfferLoadTask owner;
	final BaseActivity activity;
	
	PreFileFilter(OfferLoadTask owner, BaseActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final boolean accept(File pathname) {
		String name = pathname.getName();
		if (name.endsWith(".pre")) {
			try {
				PreFile pre = PreFile.load(owner.activity, pathname);
				if (pre != null) {
					if (pre.getFileName().equals(name)
							&& Blocker.checkPackage(owner.activity, pre.getPackage())) {
						this.owner.cachedAwards.add(pre);
					}
				}
			} catch (Throwable e) {}
		}
		// Always rejects, so the listing result is empty and only the side effect matters; load
		// errors simply skip the file.
		return false;
	}	

}
