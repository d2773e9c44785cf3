/*
 * Connects to an SFTP server through JSch and carries out the file operations that the virtual
 * file layer asks for. Every operation first calls connect, which reuses a live channel or else
 * opens a new session and channel, so callers never need to connect explicitly. SftpVirtualFile
 * objects route exists and setPermissions back here. Site settings round-trip through a ten-field
 * string written by toSerializableString and read by fromSerializableString. The _cancelled flag
 * links cancel to a running putStream.
 */
package com.talralin.ide.io.sftp;

import com.talralin.ide.core.StringUtils;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IFileProgressMonitor;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.ProtocolManager;
import com.talralin.ide.core.io.VirtualFileManagerException;
import com.talralin.ide.core.io.VirtualManagerBase;
import com.talralin.ide.core.ui.io.file.FilePrefUtils;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.SftpProgressMonitor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SFTP virtual file manager, on JSch.
 */
public class SftpVirtualFileManager extends VirtualManagerBase
{
	private static final int DEFAULT_SFTP_PORT = 22;

	private String _server;
	private String _user;
	private String _password;
	private String _basePath;
	private int _port = DEFAULT_SFTP_PORT;
	private boolean _savePassword = true;

	private Session _session;
	private ChannelSftp _channel;
	/**
	 * Volatile, so a cancel call from another thread is seen by the progress callback running
	 * inside putStream.
	 */
	private volatile boolean _cancelled;

	/**
	 * @param protocolManager
	 */
	protected SftpVirtualFileManager(ProtocolManager protocolManager)
	{
		super(protocolManager);
	}

	public String getServer()
	{
		return _server;
	}

	public void setServer(String server)
	{
		_server = server;
	}

	public String getUser()
	{
		return _user;
	}

	public void setUser(String user)
	{
		_user = user;
	}

	public String getPassword()
	{
		return _password;
	}

	public void setPassword(String password)
	{
		_password = password;
	}

	public int getPort()
	{
		return _port;
	}

	public void setPort(int port)
	{
		_port = port;
	}

	public boolean getSavePassword()
	{
		return _savePassword;
	}

	public void setSavePassword(boolean value)
	{
		_savePassword = value;
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#getBasePath()
	 */
	public String getBasePath()
	{
		return _basePath;
	}

	/**
	 * @param path
	 *            the default folder on the server
	 */
	public void setBasePath(String path)
	{
		_basePath = path;
	}

	/**
	 * Opens the SSH session and its SFTP channel.
	 * 
	 * @see com.talralin.ide.core.io.IVirtualFileManager#connect()
	 */
	public void connect() throws ConnectionException
	{
		// A live channel is reused, so the many operations that call connect first cost nothing
		// once connected.
		if (_channel != null && _channel.isConnected())
		{
			return;
		}
		try
		{
			_session = new JSch().getSession(getUser(), getServer(), getPort());
			_session.setPassword(getPassword());
			// sites are named by the user, with no known_hosts file to check their keys against
			_session.setConfig("StrictHostKeyChecking", "no"); //$NON-NLS-1$ //$NON-NLS-2$
			_session.connect();
			_channel = (ChannelSftp) _session.openChannel("sftp"); //$NON-NLS-1$
			_channel.connect();
		}
		catch (Exception e)
		{
			// Tears down whatever was half opened, such as a session whose channel failed. Both
			// fields are left null for the next attempt.
			disconnect();
			throw new ConnectionException(StringUtils.format(Messages.SftpVirtualFileManager_UnableToConnect, getNickName(),
					e.getLocalizedMessage()), e);
		}
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#disconnect()
	 */
	public void disconnect()
	{
		if (_channel != null)
		{
			_channel.disconnect();
			_channel = null;
		}
		if (_session != null)
		{
			_session.disconnect();
			_session = null;
		}
	}

	public IVirtualFile createVirtualFile(String path)
	{
		return new SftpVirtualFile(this, path, false);
	}

	public IVirtualFile createVirtualDirectory(String path)
	{
		return new SftpVirtualFile(this, path, true);
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#createLocalDirectory(com.talralin.ide.core.io.IVirtualFile)
	 */
	public boolean createLocalDirectory(IVirtualFile directoryFile) throws ConnectionException,
			VirtualFileManagerException
	{
		connect();
		// exists connects on its own and treats any stat failure as absent. A folder that is
		// already there is left alone, and true is still returned.
		if (!directoryFile.exists())
		{
			try
			{
				_channel.mkdir(directoryFile.getAbsolutePath());
			}
			catch (SftpException e)
			{
				throw new VirtualFileManagerException(e);
			}
			directoryFile.setPermissions(FilePrefUtils.getDirectoryPermission());
		}
		return true;
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#getStream(com.talralin.ide.core.io.IVirtualFile)
	 */
	public InputStream getStream(IVirtualFile file) throws ConnectionException, VirtualFileManagerException
	{
		connect();
		try
		{
			// The whole remote file is read into memory and the remote stream is closed before
			// returning, so the returned stream no longer depends on the channel. A large file
			// therefore costs its full size in heap.
			InputStream input = _channel.get(file.getAbsolutePath());
			try
			{
				return new ByteArrayInputStream(input.readAllBytes());
			}
			finally
			{
				input.close();
			}
		}
		catch (Exception e)
		{
			throw new VirtualFileManagerException(e);
		}
	}

	/**
	 * Writes the stream into the remote file; cancel stops it.
	 * 
	 * @see com.talralin.ide.core.io.VirtualManagerBase#putStream(java.io.InputStream,
	 *      com.talralin.ide.core.io.IVirtualFile, com.talralin.ide.core.io.IFileProgressMonitor)
	 */
	public void putStream(InputStream input, IVirtualFile targetFile, final IFileProgressMonitor monitor)
			throws ConnectionException, VirtualFileManagerException, IOException
	{
		connect();
		// Reset for each transfer, so a cancel left over from an earlier transfer does not stop
		// this one.
		_cancelled = false;
		// Read before the upload. An existing target keeps the permissions its object reports, and
		// a new one gets the preference file permission. The chmod after the transfer applies the
		// value.
		long permissions = targetFile.exists() ? targetFile.getPermissions() : FilePrefUtils.getFilePermission();
		try
		{
			_channel.put(input, targetFile.getAbsolutePath(), new SftpProgressMonitor()
			{
				private long _total;

				public void init(int op, String src, String dest, long max)
				{
				}

				public boolean count(long count)
				{
					// JSch passes the byte count of each chunk, so the monitor receives a running
					// total: chunks of 32768 and 32768 report 32768, then 65536.
					_total += count;
					if (monitor != null)
					{
						monitor.bytesTransferred(_total);
					}
					// Returning false makes JSch stop the transfer; this is how cancel takes
					// effect in the middle of an upload.
					return !_cancelled;
				}

				public void end()
				{
				}
			}, ChannelSftp.OVERWRITE);
		}
		catch (SftpException e)
		{
			throw new VirtualFileManagerException(e);
		}
		// The flag is checked again after put, so a cancelled upload ends in an error and skips
		// the chmod and done.
		if (_cancelled)
		{
			throw new VirtualFileManagerException(StringUtils.format(Messages.SftpVirtualFileManager_TransferCancelled,
					targetFile.getAbsolutePath()));
		}
		targetFile.setPermissions(permissions);
		if (monitor != null)
		{
			monitor.done();
		}
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#cancel()
	 */
	public void cancel()
	{
		_cancelled = true;
	}

	/**
	 * @param file
	 * @return true if the server has the file
	 * @throws ConnectionException
	 */
	boolean exists(SftpVirtualFile file) throws ConnectionException
	{
		connect();
		try
		{
			// Any SftpException, not only a missing path, counts as absent. A failed connect
			// throws instead.
			_channel.stat(file.getAbsolutePath());
			return true;
		}
		catch (SftpException e)
		{
			return false;
		}
	}

	/**
	 * @param file
	 * @param permissions
	 * @return false if the server refused
	 */
	boolean setPermissions(SftpVirtualFile file, long permissions)
	{
		try
		{
			connect();
			// JSch takes the mode as an int, such as 0644. A failure to connect also ends in false
			// rather than an exception.
			_channel.chmod((int) permissions, file.getAbsolutePath());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Works out the server time offset from the modification time of a new temporary file, to the second.
	 * 
	 * @see com.talralin.ide.core.io.VirtualManagerBase#calculateServerTimeOffset()
	 */
	protected long calculateServerTimeOffset() throws ConnectionException
	{
		connect();
		try
		{
			// Uses the base path when one is set, otherwise the login folder the server reports.
			String folder = (_basePath != null && _basePath.length() > 0) ? _basePath : _channel.pwd();
			String path = (folder.endsWith("/") ? folder : folder + "/") + "time_offset_" + System.currentTimeMillis() + ".tmp"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			long now = System.currentTimeMillis();
			_channel.put(new ByteArrayInputStream(new byte[0]), path);
			SftpATTRS attributes = _channel.stat(path);
			_channel.rm(path);
			// The server stores whole seconds, so the local time is cut to seconds too. With now
			// at 12345678 ms and an mtime of 12347 s, the offset is 12347000 - 12345000 = 2000 ms,
			// meaning the server clock is two seconds ahead.
			return attributes.getMTime() * 1000L - (now - now % 1000);
		}
		catch (SftpException e)
		{
			throw new ConnectionException(StringUtils.format(Messages.SftpVirtualFileManager_UnableToCalculateTimeOffset,
					getNickName(), e.getLocalizedMessage()), e);
		}
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#cloneManager()
	 */
	public IVirtualFileManager cloneManager()
	{
		// The copy starts unconnected because session and channel are not copied. All site
		// settings, the cloaking and the time offset are copied.
		SftpVirtualFileManager manager = new SftpVirtualFileManager(getProtocolManager());
		manager.setId(getId());
		manager.setNickName(getNickName());
		manager.setHidden(isHidden());
		manager.setServer(getServer());
		manager.setPort(getPort());
		manager.setUser(getUser());
		manager.setPassword(getPassword());
		manager.setSavePassword(getSavePassword());
		manager.setBasePath(getBasePath());
		manager.setAutoCalculateServerTimeOffset(isAutoCalculateServerTimeOffset());
		copyCloakingAndTimeOffsetTo(manager);
		return manager;
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#toSerializableString()
	 */
	public String toSerializableString()
	{
		long offset = 0;
		try
		{
			offset = getTimeOffset();
		}
		catch (ConnectionException e)
		{
			// saved as no offset
		}
		// Field order is nickname, server, base path, user, password, id, auto flag, offset, port,
		// save flag. When the password is not to be saved, its field is written empty. If
		// getTimeOffset fails to reach the server, the offset is written as 0.
		return StringUtils.join("%%%%", new String[] { getNickName(), getServer(), getBasePath(), getUser(), //$NON-NLS-1$
				getSavePassword() ? getPassword() : "", String.valueOf(getId()), //$NON-NLS-1$
				String.valueOf(isAutoCalculateServerTimeOffset()), String.valueOf(offset), String.valueOf(getPort()),
				String.valueOf(getSavePassword()) });
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#fromSerializableString(java.lang.String)
	 */
	public void fromSerializableString(String s)
	{
		// The -1 limit keeps trailing empty fields. A string with fewer than ten fields throws
		// ArrayIndexOutOfBoundsException.
		String[] items = s.split("%%%%", -1); //$NON-NLS-1$
		setNickName(items[0]);
		setServer(items[1]);
		setBasePath(items[2]);
		setUser(items[3]);
		// The save flag in the last field is read before the password, so an unsaved password
		// comes back as null rather than as the empty placeholder.
		setSavePassword(Boolean.parseBoolean(items[9]));
		setPassword(getSavePassword() ? items[4] : null);
		setId(Long.parseLong(items[5]));
		setAutoCalculateServerTimeOffset(Boolean.parseBoolean(items[6]));
		setTimeOffset(Long.parseLong(items[7]));
		setPort(Integer.parseInt(items[8]));
	}
}
