/*
 * Holds the localized labels of the SFTP site dialog. The static block has NLS copy each bundle
 * entry into the public String field with the same name, once, when the class is first used.
 */
package com.talralin.ide.syncing.sftp;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the SFTP site dialog.
 */
public class Messages extends NLS
{
	/**
	 * Base name of messages.properties in this package; locale-specific files take precedence.
	 */
	private static final String BUNDLE_NAME = "com.talralin.ide.syncing.sftp.messages"; //$NON-NLS-1$

	public static String SftpLocationDialog_CalculateTimeOffsetAuto;
	public static String SftpLocationDialog_CanOnlyAcceptSFTPItems;
	public static String SftpLocationDialog_CurrentOffset;
	public static String SftpLocationDialog_Password;
	public static String SftpLocationDialog_Port;
	public static String SftpLocationDialog_RemoteInfo;
	public static String SftpLocationDialog_RemotePath;
	public static String SftpLocationDialog_ResetOffset;
	public static String SftpLocationDialog_SFTPSiteConfiguration;
	public static String SftpLocationDialog_Save;
	public static String SftpLocationDialog_Server;
	public static String SftpLocationDialog_ServerTimeSettings;
	public static String SftpLocationDialog_SiteName;
	public static String SftpLocationDialog_Test;
	public static String SftpLocationDialog_TurningThisOnFileModificationIssues;
	public static String SftpLocationDialog_Username;
	public static String SftpLocationDialog_ZeroSeconds;

	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
