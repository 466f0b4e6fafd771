/*
 * Contract for a file-backed cache keyed by string: store a stream, read it back as a stream or
 * file, test, invalidate or clear entries.
 */
package com.midelix.tutu.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract interface DiskCache
{
	abstract void store(String key, InputStream is);

	abstract void clear();

	abstract void cleanup();

	abstract InputStream getInputStream(String key) throws IOException;

	abstract File getFile(String key);

	abstract boolean exists(String key);

	abstract void invalidate(String key);
}
