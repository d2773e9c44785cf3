package com.talralin.ide.core;

import org.eclipse.osgi.util.NLS;

/**
 * String helpers.
 */
public final class StringUtils
{
	/**
	 * The line delimiter of this platform.
	 */
	public static final String LINE_DELIMITER = System.getProperty("line.separator"); //$NON-NLS-1$

	private StringUtils()
	{
	}

	/**
	 * Fills the {0}, {1}... of a message.
	 * 
	 * @param str
	 *            the message
	 * @param args
	 *            the values
	 * @return the filled message
	 */
	public static String format(String str, Object... args)
	{
		// NLS.bind puts the args in place of {0}, {1}... in order.
		return NLS.bind(str, args);
	}

	/**
	 * @param delimiter
	 * @param items
	 * @return the items with the delimiter between them
	 */
	public static String join(String delimiter, String[] items)
	{
		// String.join throws NullPointerException for a null delimiter or array; null items come
		// out as "null".
		return String.join(delimiter, items);
	}

	/**
	 * @param label
	 * @return the label as a form label: followed by a colon
	 */
	public static String makeFormLabel(String label)
	{
		// The colon is added unconditionally, so "Host:" becomes "Host::".
		return label + ":"; //$NON-NLS-1$
	}
}
