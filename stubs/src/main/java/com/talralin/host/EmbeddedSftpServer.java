// Stands in for a remote SFTP site: an embedded Apache SSHD with its SFTP subsystem on 127.0.0.1, on an ephemeral
// port, password login for one user, serving a temporary root folder, for tests and examples.
package com.talralin.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * An SFTP server for one user. Usage: {@code server = new EmbeddedSftpServer(); server.start();} then connect to
 * {@link #HOST}:{@link #getPort()} as {@link #getUser()} / {@link #getPassword()} (any host key is new each start);
 * files land in {@link #getRoot()} (the user's "/"). {@link #stop()} stops it and deletes the root folder.
 */
public class EmbeddedSftpServer
{
	/** The address the server listens on. */
	public static final String HOST = "127.0.0.1"; //$NON-NLS-1$
	/** The user of the no-argument constructor. */
	public static final String DEFAULT_USER = "talralin"; //$NON-NLS-1$
	/** The password of the no-argument constructor. */
	public static final String DEFAULT_PASSWORD = "secret"; //$NON-NLS-1$

	private final String user;
	private final String password;
	private File root;
	private SshServer server;

	/**
	 * A server for {@link #DEFAULT_USER} with {@link #DEFAULT_PASSWORD}.
	 */
	public EmbeddedSftpServer()
	{
		this(DEFAULT_USER, DEFAULT_PASSWORD);
	}

	/**
	 * @param user
	 * @param password
	 */
	public EmbeddedSftpServer(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	/**
	 * Creates the root folder and starts listening.
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException
	{
		root = Files.createTempDirectory("sftp-root").toFile(); //$NON-NLS-1$
		server = SshServer.setUpDefaultServer();
		server.setHost(HOST);
		server.setPort(0);
		server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
		server.setPasswordAuthenticator((name, pass, session) -> user.equals(name) && password.equals(pass));
		server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		server.start();
	}

	/**
	 * Stops the server and deletes its root folder.
	 */
	public void stop()
	{
		if (server != null)
		{
			try
			{
				server.stop(true);
			}
			catch (IOException e)
			{
				// stopping immediately does not fail
			}
			server = null;
			EmbeddedFtpServer.delete(root);
		}
	}

	/**
	 * @return the port the server listens on, once started
	 */
	public int getPort()
	{
		return server.getPort();
	}

	/**
	 * @return the folder served as the user's "/", once started
	 */
	public File getRoot()
	{
		return root;
	}

	/**
	 * @return the user name
	 */
	public String getUser()
	{
		return user;
	}

	/**
	 * @return the user's password
	 */
	public String getPassword()
	{
		return password;
	}
}
