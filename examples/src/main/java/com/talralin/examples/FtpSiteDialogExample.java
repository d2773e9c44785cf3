package com.talralin.examples;

import com.talralin.host.EmbeddedFtpServer;
import com.talralin.ide.io.ftp.FtpProVirtualFileManager;
import com.talralin.ide.io.ftp.FtpProtocolManager;
import com.talralin.ide.syncing.ftp.FtpProLocationDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens the FTP site dialog on a new site, or with "existing" on a site already filled in for an
 * embedded FTP server started here (so Test reaches a real server). Prints the site's settings after
 * OK, nothing after Cancel.
 */
public class FtpSiteDialogExample
{
	public static void main(String[] args) throws Exception
	{
		// The server is started in both modes, so Test can reach it with typed-in settings too.
		EmbeddedFtpServer server = new EmbeddedFtpServer();
		server.start();
		// Prints the values to type into the dialog for a new site.
		System.out.println("FTP server: " + EmbeddedFtpServer.HOST + " port " + server.getPort() + ", user " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ server.getUser() + ", password " + server.getPassword()); //$NON-NLS-1$
		FtpProVirtualFileManager site = (FtpProVirtualFileManager) FtpProtocolManager.getInstance().createFileManager(false);
		boolean existing = args.length > 0 && "existing".equals(args[0]); //$NON-NLS-1$
		if (existing)
		{
			site.setNickName("Embedded FTP"); //$NON-NLS-1$
			site.setServer(EmbeddedFtpServer.HOST);
			site.setPort(server.getPort());
			site.setUser(server.getUser());
			site.setPassword(server.getPassword());
			site.setBasePath("/"); //$NON-NLS-1$
			site.setPassiveMode(true);
		}
		Display display = Display.getDefault();
		FtpProLocationDialog dialog = new FtpProLocationDialog(new Shell(display));
		// The second argument is true only for a new site.
		dialog.setItem(site, !existing);
		// open returns null on Cancel, and then nothing is printed.
		if (dialog.open() != null)
		{
			// Reads the same site object that was passed to setItem.
			System.out.println("name=" + site.getNickName() + " server=" + site.getServer() + " port=" + site.getPort() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " path=" + site.getBasePath() + " user=" + site.getUser() + " password=" + site.getPassword() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ " savePassword=" + site.getSavePassword() + " passive=" + site.getPassiveMode() //$NON-NLS-1$ //$NON-NLS-2$
					+ " autoTimeOffset=" + site.isAutoCalculateServerTimeOffset()); //$NON-NLS-1$
		}
		display.dispose();
		server.stop();
	}
}
