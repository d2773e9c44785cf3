package com.talralin.ide.core.io;

import java.io.IOException;

/**
 * A file manager operation failed.
 */
public class VirtualFileManagerException extends IOException
{
	/**
	 * Being an IOException, it is caught by any catch of IOException around these calls.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 */
	public VirtualFileManagerException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public VirtualFileManagerException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public VirtualFileManagerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
