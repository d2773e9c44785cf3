package com.talralin.ide.core.io;

/**
 * Told how a transfer goes.
 */
public interface IFileProgressMonitor
{
	/**
	 * @param bytes
	 *            the bytes sent so far
	 */
	void bytesTransferred(long bytes);

	/**
	 * The transfer has finished.
	 */
	void done();
}
