package com.talralin.ide.core.ui.syncing;

/**
 * The syncing log: FTP commands and transfers. Written to standard output, as no console view runs here.
 */
public final class SyncingConsole
{
	/**
	 * Static helpers only, so no instances are made.
	 */
	private SyncingConsole()
	{
	}

	/**
	 * Prints a line of the log; a message already ending in a line break gets no other.
	 * 
	 * @param message
	 */
	public static void println(String message)
	{
		// The message must not be null, since endsWith is called on it.
		if (message.endsWith("\n")) //$NON-NLS-1$
		{
			System.out.print(message);
		}
		else
		{
			System.out.println(message);
		}
	}
}
