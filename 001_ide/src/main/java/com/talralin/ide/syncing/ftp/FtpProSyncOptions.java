/*
 * Carries the sync direction chosen in FtpProSyncDialog: true means upload, false means download.
 */
package com.talralin.ide.syncing.ftp;

public class FtpProSyncOptions
{
	public boolean _upload = true;
}
