package com.talralin.ide.core;

/**
 * File helpers.
 */
public final class FileUtils
{
	/**
	 * The line break of this platform.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator"); //$NON-NLS-1$

	/**
	 * No instances; the class only holds the line break constant.
	 */
	private FileUtils()
	{
	}
}
