/*
 * Exposes this package's localized strings as static fields that NLS fills in when the class
 * loads. The static initializer passes the bundle base name and this class to
 * NLS.initializeMessages, which assigns each public static String field the bundle value whose key
 * equals the field name. Renaming a field therefore also requires renaming its key in the
 * properties file, or the field no longer gets its bundle text.
 */
package com.talralin.ide.syncing.ftp;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Dots become path separators, so this names the messages properties file, plus its locale
	 * variants, in this package.
	 */
	private static final String BUNDLE_NAME = "com.talralin.ide.syncing.ftp.messages"; //$NON-NLS-1$

	public static String FtpLocationDialog_CalculateTimeOffset;
	public static String FtpLocationDialog_CanOnlyAcceptManagerItems;
	public static String FtpLocationDialog_CurrentOffset;
	public static String FtpLocationDialog_FTPSiteConfiguration;
	public static String FtpLocationDialog_Password;
	public static String FtpLocationDialog_Port;
	public static String FtpLocationDialog_RemoteInfo;
	public static String FtpLocationDialog_RemotePath;
	public static String FtpLocationDialog_ResetOffset;
	public static String FtpLocationDialog_Save;
	public static String FtpLocationDialog_Server;
	public static String FtpLocationDialog_ServerTimeSettings;
	
	public static String FtpLocationDialog_SiteName;
	public static String FtpLocationDialog_Test;
	public static String FtpLocationDialog_TurningThisOnIssuesWithFileModification;
	
	public static String FtpLocationDialog_UsePassiveMode;
	public static String FtpLocationDialog_UserName;
	public static String FtpLocationDialog_ZeroSeconds;
	public static String FtpSyncDialog_DownloadTransmitFiles;
	public static String FtpSyncDialog_InputDialog;
	public static String FtpSyncDialog_PleaseEnterValue;
	public static String FtpSyncDialog_Sync;
	public static String FtpSyncDialog_UploadTransmitFiles;
	public static String FtpSyncDialog_UseCRC;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private, so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
