package com.talralin.examples;

import com.talralin.ide.syncing.ftp.FtpProSyncDialog;
import com.talralin.ide.syncing.ftp.FtpProSyncOptions;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the sync-direction dialog and prints the chosen direction (upload or download), or null
 * when cancelled.
 */
public class SyncDialogExample
{
	public static void main(String[] args)
	{
		Display display = Display.getDefault();
		FtpProSyncOptions options = new FtpProSyncDialog(new Shell(display)).open();
		// null is tested first, so _upload is read only on a chosen direction.
		System.out.println(options == null ? null : options._upload ? "upload" : "download"); //$NON-NLS-1$ //$NON-NLS-2$
		display.dispose();
	}
}
