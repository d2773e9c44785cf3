package com.talralin.ide.core.io;

/**
 * A file manager could not connect to its site.
 */
public class ConnectionException extends Exception
{
	/**
	 * Serialization id; kept at 1 while the fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 */
	public ConnectionException(String message)
	{
		super(message);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ConnectionException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
