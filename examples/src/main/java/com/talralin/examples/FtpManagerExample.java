/*
 * Chooses a target: four arguments name an external server, otherwise an embedded FTP server is
 * started and seeded with docs/readme.txt. One manager then runs the steps in a fixed order, and
 * later steps depend on earlier ones: the download and chmod need the uploaded file, and rename
 * and delete need the created folder. A second, fresh manager with an altered password checks the
 * failure path. The embedded server is stopped in the finally block even when a step throws.
 */
package com.talralin.examples;

import com.talralin.host.EmbeddedFtpServer;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.io.ftp.FtpProVirtualFileManager;
import com.talralin.ide.io.ftp.FtpProtocolManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Runs the FTP file manager against an embedded FTP server, or against host port user password given as arguments:
 * connect, list, upload, download, create a folder, rename, chmod, delete, then a wrong password.
 */
public class FtpManagerExample
{
	public static void main(String[] args) throws Exception
	{
		EmbeddedFtpServer server = null;
		String host;
		int port;
		String user;
		String password;
		// Extra arguments are ignored; a port that is not a number throws NumberFormatException
		// before any connection.
		if (args.length >= 4)
		{
			host = args[0];
			port = Integer.parseInt(args[1]);
			user = args[2];
			password = args[3];
		}
		else
		{
			server = new EmbeddedFtpServer();
			server.start();
			// The nested folder and file give the listing step something below the base folder to
			// show.
			new File(server.getHome(), "docs").mkdir(); //$NON-NLS-1$
			Files.writeString(new File(server.getHome(), "docs/readme.txt").toPath(), "readme"); //$NON-NLS-1$ //$NON-NLS-2$
			host = EmbeddedFtpServer.HOST;
			port = server.getPort();
			user = server.getUser();
			password = server.getPassword();
		}
		try
		{
			FtpProVirtualFileManager manager = newManager(host, port, user, password);
			manager.connect();
			// The base path is resolved before getBasePath is first read.
			manager.resolveBasePath();
			step("connect", "connected to " + host + ":" + port + ", base path " + manager.getBasePath()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			// Ensures one trailing slash so joins are well formed: "/home" becomes "/home/",
			// giving "/home/example.txt", while "/" stays "/".
			String base = manager.getBasePath().endsWith("/") ? manager.getBasePath() : manager.getBasePath() + "/"; //$NON-NLS-1$ //$NON-NLS-2$

			StringBuilder listing = new StringBuilder();
			for (IVirtualFile file : manager.getFiles(manager.getBaseFile(), true, false))
			{
				// Directories are marked with a trailing slash in the printed listing.
				listing.append("\n  ").append(file.getAbsolutePath()).append(file.isDirectory() ? "/" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			step("list recursively", listing.toString()); //$NON-NLS-1$

			byte[] data = "Hello from the FTP manager example".getBytes(StandardCharsets.UTF_8); //$NON-NLS-1$
			IVirtualFile remote = manager.createVirtualFile(base + "example.txt"); //$NON-NLS-1$
			manager.putStream(new ByteArrayInputStream(data), remote);
			step("upload", remote.getAbsolutePath() + " exists: " + remote.exists()); //$NON-NLS-1$ //$NON-NLS-2$

			File local = File.createTempFile("example", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
			// Downloads the file just uploaded into a temporary file, which is deleted once its
			// content is printed.
			manager.putToLocalFile(remote, local);
			step("download", local + ": \"" + Files.readString(local.toPath()) + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			local.delete();

			IVirtualFile folder = manager.createVirtualDirectory(base + "example-folder"); //$NON-NLS-1$
			step("create folder", folder.getAbsolutePath() + ": " + manager.createLocalDirectory(folder)); //$NON-NLS-1$ //$NON-NLS-2$

			boolean renamed = manager.renameFile(folder, "example-renamed"); //$NON-NLS-1$
			// Printing the folder's path after the rename shows whether the same file object now
			// carries the new name.
			step("rename", renamed + ", now " + folder.getAbsolutePath()); //$NON-NLS-1$

			// 0644 is an octal literal, decimal 420, the usual rw-r--r-- mode; a false result is
			// reported as a refusal, not thrown.
			step("chmod 644 (SITE CHMOD)", remote.getAbsolutePath() + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ (remote.setPermissions(0644) ? "done" : "refused by the server")); //$NON-NLS-1$ //$NON-NLS-2$

			// Concatenation evaluates left to right, so the file is deleted before the folder.
			step("delete", remote.getAbsolutePath() + ": " + manager.deleteFile(remote) + ", " + folder.getAbsolutePath() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ ": " + manager.deleteFile(folder)); //$NON-NLS-1$
			manager.disconnect();

			try
			{
				// Only ConnectionException is caught; any other exception propagates to the
				// finally block.
				newManager(host, port, user, password + "-wrong").connect(); //$NON-NLS-1$
				step("wrong password", "connected (unexpected)"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			catch (ConnectionException e)
			{
				step("wrong password", "ConnectionException: " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		finally
		{
			// server stays null when an external host was given, so there is nothing to stop.
			if (server != null)
			{
				server.stop();
			}
		}
	}

	private static FtpProVirtualFileManager newManager(String host, int port, String user, String password)
	{
		// Each call creates a separate manager, so the wrong-password attempt shares no state with
		// the first connection.
		FtpProVirtualFileManager manager = (FtpProVirtualFileManager) FtpProtocolManager.getInstance().createFileManager(
				false);
		manager.setNickName("example site"); //$NON-NLS-1$
		manager.setServer(host);
		manager.setPort(port);
		manager.setUser(user);
		manager.setPassword(password);
		return manager;
	}

	private static void step(String name, String result)
	{
		System.out.println("== " + name + ": " + result); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
