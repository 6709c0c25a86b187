package com.galmetra.android.midh.util;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * Names a cached image after its URL: the URL's hash, then its last path segment with only
 * letters, digits, '.', '_' and '-' kept, so that the name is readable and stays apart from
 * other URLs'. Long segments keep their last 64 characters.
 */
public class NormalFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		String name = imageUri.substring(imageUri.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() > 64) {
			name = name.substring(name.length() - 64);
		}
		return Integer.toHexString(imageUri.hashCode()) + "_" + name;
	}

}
