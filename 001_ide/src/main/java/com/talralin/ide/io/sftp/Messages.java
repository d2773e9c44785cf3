/*
 * Holds the SFTP file manager's localized texts, which NLS fills from the bundle below by matching
 * keys to field names.
 */
package com.talralin.ide.io.sftp;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the SFTP file manager.
 */
public class Messages extends NLS
{
	private static final String BUNDLE_NAME = "com.talralin.ide.io.sftp.messages"; //$NON-NLS-1$

	public static String SftpVirtualFileManager_TransferCancelled;
	public static String SftpVirtualFileManager_UnableToCalculateTimeOffset;
	public static String SftpVirtualFileManager_UnableToConnect;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
