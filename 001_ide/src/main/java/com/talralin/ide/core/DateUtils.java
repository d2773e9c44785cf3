package com.talralin.ide.core;

/**
 * Date helpers.
 */
public final class DateUtils
{
	private DateUtils()
	{
	}

	/**
	 * Shows a time offset in hours, minutes and seconds, such as "-1 h 2 min 5 s" or "0 s".
	 * 
	 * @param offset
	 *            the offset in milliseconds
	 * @return the offset as text
	 */
	public static String getTimeOffsetString(long offset)
	{
		// Sub-second parts are dropped, so -999 ms gives "0 s" with no minus sign.
		long seconds = Math.abs(offset) / 1000;
		StringBuilder text = new StringBuilder(offset < 0 && seconds > 0 ? "-" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		if (seconds >= 3600)
		{
			text.append(seconds / 3600).append(" h "); //$NON-NLS-1$
		}
		if (seconds % 3600 >= 60)
		{
			text.append(seconds % 3600 / 60).append(" min "); //$NON-NLS-1$
		}
		// Seconds show when nonzero, or alone when the whole value is zero. Example: 3725000 ms
		// gives "1 h 2 min 5 s".
		if (seconds % 60 != 0 || seconds == 0)
		{
			text.append(seconds % 60).append(" s"); //$NON-NLS-1$
		}
		// Trimming drops the trailing space left when seconds are skipped, so 3600000 ms gives "1
		// h".
		return text.toString().trim();
	}
}
