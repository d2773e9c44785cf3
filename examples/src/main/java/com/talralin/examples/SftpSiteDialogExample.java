package com.talralin.examples;

import com.talralin.host.EmbeddedSftpServer;
import com.talralin.ide.io.sftp.SftpProtocolManager;
import com.talralin.ide.io.sftp.SftpVirtualFileManager;
import com.talralin.ide.syncing.sftp.SftpLocationDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the SFTP site dialog on a new site, or with "existing" on a site already filled in for an
 * embedded SFTP server started here (so Test reaches a real server). Prints the site's settings after
 * OK, nothing after Cancel.
 */
public class SftpSiteDialogExample
{
	public static void main(String[] args) throws Exception
	{
		// The server is started in both modes, so Test can reach it with typed-in settings too.
		EmbeddedSftpServer server = new EmbeddedSftpServer();
		server.start();
		// Prints the values to type into the dialog for a new site.
		System.out.println("SFTP server: " + EmbeddedSftpServer.HOST + " port " + server.getPort() + ", user " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ server.getUser() + ", password " + server.getPassword()); //$NON-NLS-1$
		SftpVirtualFileManager site = (SftpVirtualFileManager) SftpProtocolManager.getInstance().createFileManager(false);
		boolean existing = args.length > 0 && "existing".equals(args[0]); //$NON-NLS-1$
		if (existing)
		{
			site.setNickName("Embedded SFTP"); //$NON-NLS-1$
			site.setServer(EmbeddedSftpServer.HOST);
			site.setPort(server.getPort());
			site.setUser(server.getUser());
			site.setPassword(server.getPassword());
			site.setBasePath("/"); //$NON-NLS-1$
		}
		Display display = Display.getDefault();
		SftpLocationDialog dialog = new SftpLocationDialog(new Shell(display));
		// The second argument is true only for a new site.
		dialog.setItem(site, !existing);
		// open returns null on Cancel, and then nothing is printed.
		if (dialog.open() != null)
		{
			// Reads the same site object that was passed to setItem.
			System.out.println("name=" + site.getNickName() + " server=" + site.getServer() + " port=" + site.getPort() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " path=" + site.getBasePath() + " user=" + site.getUser() + " password=" + site.getPassword() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " savePassword=" + site.getSavePassword() //$NON-NLS-1$ //$NON-NLS-2$
					+ " autoTimeOffset=" + site.isAutoCalculateServerTimeOffset()); //$NON-NLS-1$
		}
		display.dispose();
		server.stop();
	}
}
