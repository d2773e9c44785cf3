/*
 * Holds the FTP file manager's localized texts. The static block has NLS fill each public String
 * field from the bundle entry whose key matches the field name.
 */
package com.talralin.ide.io.ftp;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the FTP file manager.
 */
public class Messages extends NLS
{
	/**
	 * Base name of messages.properties in this package. Locale-specific variants of that file take
	 * precedence when present.
	 */
	private static final String BUNDLE_NAME = "com.talralin.ide.io.ftp.messages"; //$NON-NLS-1$

	public static String FtpVirtualFileManager_Cannot_Get_Time_String;
	public static String FtpVirtualFileManager_Cannot_Read_File;
	public static String FtpVirtualFileManager_Downloading;
	public static String FtpVirtualFileManager_FTPPasswordPrompt;
	public static String FtpVirtualFileManager_InputCannotBeNull;
	public static String FtpVirtualFileManager_NewNameNotAPath;
	public static String FtpVirtualFileManager_PathCannotBeEmpty;
	public static String FtpVirtualFileManager_Success;
	public static String FtpVirtualFileManager_UnableToCalculateTimeOffset;
	public static String FtpVirtualFileManager_UnableToConnect;
	public static String FtpVirtualFileManager_UnableToCreateDirectory;
	public static String FtpVirtualFileManager_UnableToDelete;
	public static String FtpVirtualFileManager_UnableToGetFiles;
	public static String FtpVirtualFileManager_UnableToRefresh;
	public static String FtpVirtualFileManager_UnableToRename;
	public static String FtpVirtualFileManager_Unsupported_Date_Time_Format;

	static
	{
		// Runs once, when the class is first used, so every field is filled before any code reads
		// it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
