// Stands in for a remote FTP site: an embedded Apache FtpServer on 127.0.0.1, on an ephemeral port, serving a
// temporary home folder to one user, for tests and examples.
package com.talralin.host;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * An FTP server for one user. Usage: {@code server = new EmbeddedFtpServer(); server.start();} then connect to
 * {@link #HOST}:{@link #getPort()} as {@link #getUser()} / {@link #getPassword()}; files land in {@link #getHome()}
 * (the user's "/"). {@link #stop()} stops it and deletes the home folder.
 */
public class EmbeddedFtpServer
{
	/** The address the server listens on. */
	public static final String HOST = "127.0.0.1"; //$NON-NLS-1$
	/** The user of the no-argument constructor. */
	public static final String DEFAULT_USER = "talralin"; //$NON-NLS-1$
	/** The password of the no-argument constructor. */
	public static final String DEFAULT_PASSWORD = "secret"; //$NON-NLS-1$

	private final String user;
	private final String password;
	private File home;
	private FtpServer server;
	private int port;

	/**
	 * A server for {@link #DEFAULT_USER} with {@link #DEFAULT_PASSWORD}.
	 */
	public EmbeddedFtpServer()
	{
		this(DEFAULT_USER, DEFAULT_PASSWORD);
	}

	/**
	 * @param user
	 * @param password
	 */
	public EmbeddedFtpServer(String user, String password)
	{
		this.user = user;
		this.password = password;
	}

	/**
	 * Creates the home folder and starts listening.
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException
	{
		home = Files.createTempDirectory("ftp-home").toFile(); //$NON-NLS-1$
		FtpServerFactory serverFactory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress(HOST);
		listenerFactory.setPort(0);
		serverFactory.addListener("default", listenerFactory.createListener()); //$NON-NLS-1$

		PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
		userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		BaseUser ftpUser = new BaseUser();
		ftpUser.setName(user);
		ftpUser.setPassword(password);
		ftpUser.setHomeDirectory(home.getAbsolutePath());
		ftpUser.setAuthorities(Collections.<Authority> singletonList(new WritePermission()));
		try
		{
			serverFactory.setUserManager(userManagerFactory.createUserManager());
			serverFactory.getUserManager().save(ftpUser);
			server = serverFactory.createServer();
			server.start();
		}
		catch (FtpException e)
		{
			throw new IOException(e);
		}
		port = ((DefaultFtpServer) server).getListener("default").getPort(); //$NON-NLS-1$
	}

	/**
	 * Stops the server and deletes its home folder.
	 */
	public void stop()
	{
		if (server != null)
		{
			server.stop();
			server = null;
			delete(home);
		}
	}

	static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				delete(child);
			}
		}
		file.delete();
	}

	/**
	 * @return the port the server listens on, once started
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * @return the folder served as the user's "/", once started
	 */
	public File getHome()
	{
		return home;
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
