/*
 * Contract for reading a named file into a String; reading may fail with IOException.
 */
package com.teldatix.util;

import java.io.IOException;

public interface AssetsFileReaderInterface
{
	public String ReadFile(String file) throws IOException;
}
