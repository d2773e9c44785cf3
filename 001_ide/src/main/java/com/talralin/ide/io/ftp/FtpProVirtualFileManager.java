package com.talralin.ide.io.ftp;

import com.talralin.ide.core.FileUtils;
import com.talralin.ide.core.IdeLog;
import com.talralin.ide.core.PluginUtils;
import com.talralin.ide.core.StringUtils;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IFileProgressMonitor;
import com.talralin.ide.core.io.IPasswordListener;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.PasswordEvent;
import com.talralin.ide.core.io.ProtocolManager;
import com.talralin.ide.core.io.VirtualFileManagerException;
import com.talralin.ide.core.io.VirtualManagerBase;
import com.talralin.ide.core.ui.CoreUIPlugin;
import com.talralin.ide.core.ui.io.file.FilePrefUtils;
import com.talralin.ide.core.ui.syncing.SyncingConsole;
import com.talralin.ide.syncing.SyncingPlugin;
import com.talralin.ide.syncing.SyncingPluginPro;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;
import com.enterprisedt.net.ftp.FTPMessageListener;
import com.enterprisedt.net.ftp.FTPProgressMonitor;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.pro.ProFTPClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The FTP virtual file manager.
 * 
 */
public class FtpProVirtualFileManager extends VirtualManagerBase {

	private static final int DEFAULT_FTP_PORT = 21;
	private static Image fFTPIcon;
	private static Image fFTPDisabledIcon;

	static {
		ImageDescriptor imageDescriptor = SyncingPluginPro.getImageDescriptor("icons/ftp.gif"); //$NON-NLS-1$
		ImageDescriptor disabledImageDescriptor = SyncingPluginPro.getImageDescriptor("icons/ftp_disabled.gif"); //$NON-NLS-1$

		// Both icons are created only when the enabled icon's descriptor is found. Otherwise both
		// stay null and the image getters return null.
		if (imageDescriptor != null)
		{
			fFTPIcon = imageDescriptor.createImage();
			fFTPDisabledIcon = disabledImageDescriptor.createImage();
		}
	}

	private String _server;
	private String _user;
	private String _password;
	private String _basePath;

	private int _port = DEFAULT_FTP_PORT;
	private boolean _passiveMode = false;
	private long _lastEnsuredConnection;

	private Image _image;
	private Image _disabledImage;
	private ProFTPClient _ftpClient;
	private boolean _savePassword = true;
	private IPasswordListener _passwordListener;

	/**
	 * FtpProVirtualFileManager
	 * 
	 * @param protocolManager
	 */
	FtpProVirtualFileManager(ProtocolManager protocolManager)
	{
		super(protocolManager);
	}

	/**
	 * getBaseFile
	 * 
	 * @return IVirtualFile
	 */
	public IVirtualFile getBaseFile()
	{
		return createVirtualDirectory(_basePath);
	}

	/**
	 * Get the base path. This is the default directory on the remote server.
	 * 
	 * @return String that is the default directory on the remote server.
	 */
	public String getBasePath()
	{
		return _basePath;
	}

	/**
	 * Set the base path. The default directory on the remote server.
	 * 
	 * @param path
	 *            String value
	 */
	public void setBasePath(String path)
	{
		// An empty or null base path is rejected. resolveBasePath fills a missing one from the
		// server's working directory.
		if (path != null && !path.equals("")) //$NON-NLS-1$
		{
			_basePath = path;
		}
		else
		{
			throw new IllegalArgumentException(Messages.FtpVirtualFileManager_PathCannotBeEmpty);
		}
	}

	/**
	 * Check to see if the connection is connected.
	 * 
	 * @return boolean.
	 */
	public boolean isConnected()
	{
		if (_ftpClient != null && _ftpClient.connected())
		{
			return true;
		}
		return false;
	}

	/**
	 * Get all files under a particular directory.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @param recurse
	 *            boolean value
	 * @param includeCloakedFiles
	 *            boolean value
	 * @return IVirtualFile[]
	 * @throws ConnectionException
	 *             if we can't connect to the remote FTP server.
	 * @throws IOException
	 *             if we get an error listing the files.
	 */
	public IVirtualFile[] getFiles(IVirtualFile file, boolean recurse, boolean includeCloakedFiles)
			throws ConnectionException, IOException
	{
		List<IVirtualFile> list = new ArrayList<IVirtualFile>();

		// Unreadable directories yield an empty array without contacting the server.
		if (file.canRead())
		{
			getFiles(file.getAbsolutePath(), recurse, list, includeCloakedFiles);
		}

		return list.toArray(new IVirtualFile[list.size()]);
	}

	private boolean validName(String name)
	{
		// Rejects ls link entries ("name -> target") and the "." and ".." entries. Listing either
		// of the last two would make the recursive walk revisit the same or the parent directory.
		if (name.indexOf("->") == -1 && !name.equals(".") && !name.equals("..")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			return true;
		}
		return false;
	}

	private void getFiles(String path, boolean recurse, List<IVirtualFile> list, boolean includeCloakedFiles)
			throws ConnectionException, IOException
	{
		this.ensureConnection();

		if (_ftpClient != null)
		{
			getTimeOffset();

			FTPFile[] files;
			FTPFile file;

			FtpProVirtualFile vFile;
			boolean isDirectory;
			boolean isLink;

			// Entries from this directory start at this index. Recursion appends to the same list,
			// so only the range fixed here is walked for subdirectories.
			int startingIndex = list.size();
			int endingIndex;

			String filePath;

			long permissions;
			long date;

			if (fireGetFilesEvent(path))
			{
				try
				{
					files = _ftpClient.dirDetails(path);
				}
				catch (ParseException e)
				{
					// retry the listing with the US locale date parser
					Locale savedLocale = Locale.getDefault();
					// The retry only makes sense if the default locale is not already US. When it
					// is, the first parse failure is final.
					if (savedLocale == Locale.US)
					{
						throw new VirtualFileManagerException(Messages.FtpVirtualFileManager_Unsupported_Date_Time_Format, e);
					}
					else
					{
						_ftpClient.setParserLocale(Locale.US);
						try
						{
							files = _ftpClient.dirDetails(path);
						}
						catch (ParseException e2)
						{
							throw new VirtualFileManagerException(Messages.FtpVirtualFileManager_Unsupported_Date_Time_Format, e2);
						}
						catch (FTPException e2)
						{
							throw new VirtualFileManagerException(Messages.FtpVirtualFileManager_UnableToGetFiles, e2);
						}
						finally
						{
							// The parser locale is restored even when the retry fails, so later
							// listings use the default locale again.
							_ftpClient.setParserLocale(savedLocale);
						}
					}
				}
				catch (FTPException e)
				{
					throw new VirtualFileManagerException(Messages.FtpVirtualFileManager_UnableToGetFiles, e);
				}
				for (int i = 0; i < files.length; i++)
				{
					file = files[i];

					filePath = path + this.getFileSeparator() + file.getName();
					// When the path is the root "/", the join gives "//name". Dropping one slash
					// yields "/name".
					if (filePath.startsWith("//")) //$NON-NLS-1$
					{
						filePath = filePath.substring(1);
					}
					// Besides the client's own flag, an ls-style raw line starting with 'l' marks
					// a symbolic link.
					isLink = file.isLink() || file.getRaw().startsWith("l"); //$NON-NLS-1$

					if (!validName(file.getName()))
					{
						continue;
					}

					// Links are never added to the list, so recursion can never follow a link back
					// into a parent directory.
					if (isLink)
					{
						continue;
					}

					// -- calculate whether or not this is a directory --
					isDirectory = false;
					if (isLink)
					{
						if (file.isDir())
						{
							isDirectory = true;
						}
						else
						{
							// check to see if we can access it
							try
							{
								// save off the current working directory
								String pwd = _ftpClient.pwd();
								_ftpClient.chdir(filePath);
								_ftpClient.chdir(pwd);

								isDirectory = true;
							}
							catch (Exception ex)
							{
								// we won't go down this dir
							}
						}
					}
					else
					{
						// just use FTP
						isDirectory = file.isDir();
					}
					// -- end calculating whether or not we're a directory --

					// calculate the date
					date = file.lastModified().getTime();
					// Dates of zero or below are left as listed. When no offset can be obtained,
					// the server time is kept unchanged.
					if (date > 0)
					{
						try
						{
							date = date - getTimeOffset();
						}
						catch (ConnectionException no_time_offset_error)
						{
						}
					}

					permissions = permissionStringToLong(file.getPermissions());
					vFile = new FtpProVirtualFile(this, filePath, permissions, date, isDirectory, file.size());
					vFile.setTimeStamp(file.lastModified().toString());
					vFile.internalSetOwner(file.getOwner());
					vFile.internalSetGroup(file.getGroup());
					vFile.setIsLink(isLink);

					// Cloaked entries are left out unless they are explicitly requested. Because
					// they are never added, recursion never descends into them.
					if (includeCloakedFiles || !vFile.isCloaked())
					{
						list.add(vFile);
					}
				}

				// The end index is captured before recursing, so entries appended by deeper calls
				// are not visited again by this loop.
				endingIndex = list.size();

				if (recurse)
				{
					for (int i = startingIndex; i < endingIndex; i++)
					{
						IVirtualFile child = list.get(i);
						boolean addingFile = false;

						if (includeCloakedFiles || !child.isCloaked())
						{
							addingFile = true;
						}

						if (child.isDirectory() && child.canRead() && addingFile && !child.isLink())
						{
							this.getFiles(child.getAbsolutePath(), recurse, list, includeCloakedFiles);
						}
					}
				}
			}
		}
	}

	private void ensureConnection() throws ConnectionException
	{
		if (!isConnected())
		{
			connect();
		}
		else
		{
			// The idle time is measured from the last successful ensure. A connection idle longer
			// than the client timeout is assumed dead and is reopened.
			long elapsedMillis = System.currentTimeMillis() - _lastEnsuredConnection;

			long timeoutMillis = _ftpClient.getTimeout();
			if (elapsedMillis > timeoutMillis)
			{
				disconnect();
				connect();
			}
		}
		// This is only reached when no connect attempt threw. A failed reconnect leaves the old
		// timestamp in place.
		_lastEnsuredConnection = System.currentTimeMillis();
	}

	/**
	 * Check to see if a particular file has anything under it.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return boolean
	 */
	public boolean hasFiles(IVirtualFile file)
	{
		// Any directory is reported as having children without listing it.
		return (file.isDirectory()) ? true : false;
	}

	/**
	 * Get the file separator.
	 * 
	 * @return Current file separator: "/"
	 */
	public String getFileSeparator()
	{
		return "/"; // always use forward slash as separator for ftp //$NON-NLS-1$
	}

	/**
	 * Get the modified time or create time stamp for a particular file.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return String
	 */
	public String getFileTimeString(IVirtualFile file)
	{
		String result = ""; //$NON-NLS-1$

		try
		{
			this.ensureConnection();
			FTPFile f = _ftpClient.fileDetails(file.getAbsolutePath());
			result = f.lastModified().toString();
		}
		catch (IOException e)
		{
			IdeLog.logError(SyncingPluginPro.getDefault(), StringUtils.format(Messages.FtpVirtualFileManager_Cannot_Get_Time_String, file
					.getAbsolutePath()));
		}
		catch (FTPException e)
		{
			IdeLog.logError(SyncingPluginPro.getDefault(), StringUtils.format(Messages.FtpVirtualFileManager_Cannot_Get_Time_String, file
					.getAbsolutePath()));
		}
		catch (ParseException | ConnectionException e)
		{
			// On any failure the time string stays empty.
			IdeLog.logError(SyncingPluginPro.getDefault(), StringUtils.format(Messages.FtpVirtualFileManager_Cannot_Get_Time_String, file
					.getAbsolutePath()));
		}

		return result;
	}

	/**
	 * Get the group name for a particular file.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return String
	 */
	public String getGroup(IVirtualFile file)
	{
		return null;
	}

	/**
	 * Set the group name for a particular file. NOTE: to be implemented later.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @param groupName
	 *            String value
	 */
	public void setGroup(IVirtualFile file, String groupName)
	{
	}

	/**
	 * Get the string value which will get stored in the preferences.
	 * 
	 * @return {String} The virtual file manager as a serialized string. This string will include all cloaked files
	 *         information, in no specific order.
	 */
	/* TODO: get rid of the CloakedFile serialize functionality */
	public String getHashString()
	{
		StringBuffer result = new StringBuffer();

		// Field order is fixed and must match the indexes read in fromSerializableString: 0 nick
		// name, 1 server, 2 base path, 3 user, 4 password, 5 passive, 6 id, 7 auto offset, 8
		// offset, 9 port, 10 cloaked files, 11 cloak expressions, 12 save password.
		result.append(this.getNickName() + "%%%%"); //$NON-NLS-1$
		result.append(this.getServer() + "%%%%"); //$NON-NLS-1$
		result.append(this.getBasePath() + "%%%%"); //$NON-NLS-1$
		result.append(this.getUser() + "%%%%"); //$NON-NLS-1$
		if (getSavePassword())
		{
			result.append(this.getPassword() + "%%%%"); //$NON-NLS-1$
		}
		else
		{
			// we do this to keep the expected tokens in string
			result.append("%%%%"); //$NON-NLS-1$
		}
		result.append(this.getPassiveMode() + "%%%%"); //$NON-NLS-1$
		result.append(this.getId() + "%%%%");//$NON-NLS-1$
		result.append(this.isAutoCalculateServerTimeOffset() + "%%%%");//$NON-NLS-1$

		try
		{
			result.append(this.getTimeOffset() + "%%%%");//$NON-NLS-1$
		}
		catch (ConnectionException e)
		{
			// If the offset cannot be obtained, 0 is written so the field count stays the same.
			result.append("0" + "%%%%");//$NON-NLS-1$ //$NON-NLS-2$
		}

		result.append(this.getPort() + "%%%%"); //$NON-NLS-1$
		result.append(serializeCloakedFiles(this.getCloakedFiles()) + "%%%%"); //$NON-NLS-1$
		result.append(StringUtils.join("}}}}", this.getCloakedFileExpressions()) + "%%%%"); //$NON-NLS-1$ //$NON-NLS-2$
		result.append(this.getSavePassword() + "%%%%");//$NON-NLS-1$
		return result.toString();
	}

	/**
	 * Build an FTP virtual file manager from the serialized string.
	 * 
	 * @param s
	 *            {String} A serialized virtual file manager.
	 */
	/* TODO: get rid of the CloakedFile serialize functionality */
	public void fromSerializableString(String s)
	{
		// String.split keeps empty fields in the middle but drops trailing ones. The last field is
		// a non-empty boolean, so a full string yields 13 items.
		String[] items = s.split("%%%%"); //$NON-NLS-1$
		if (items.length >= 7)
		{
			this.setNickName(items[0]);
			this.setServer(items[1]);
			// setBasePath rejects an empty string, so an empty stored base path becomes the root.
			if (items[2] == null || "".equals(items[2])) //$NON-NLS-1$
			{
				this.setBasePath("/"); //$NON-NLS-1$
			}
			else
			{
				this.setBasePath(items[2]);
			}
			this.setUser(items[3]);
			this.setPassword(items[4]);
			this.setPassiveMode(items[5].equals(Boolean.TRUE.toString()));
			this.setId(Long.parseLong(items[6]));
		}
		// Shorter strings carry fewer trailing fields. Each group is read only when its index
		// exists, and missing fields keep their current values.
		if (items.length >= 9)
		{
			this.setAutoCalculateServerTimeOffset(Boolean.valueOf(items[7]));
			this.setTimeOffset(Long.parseLong(items[8]));
		}
		if (items.length >= 10)
		{
			this.setPort(Integer.parseInt(items[9]));
		}
		if (items.length >= 11)
		{
			// deserialize the CloakedFiles
			IVirtualFile[] files = deserializeCloakedFiles(items[10]);
			for (int i = 0; i < files.length; i++)
			{
				this.addCloakedFile(files[i]);
			}
		}
		if (items.length >= 12)
		{
			// add the CloakFileExpressions
			String[] expressions = items[11].split("}}}}"); //$NON-NLS-1$
			for (int i = 0; i < expressions.length; i++)
			{
				this.addCloakExpression(expressions[i]);
			}
		}
		// The save-password flag is read only when exactly 13 fields are present.
		if (items.length == 13)
		{
			// get the boolean
			this.setSavePassword(Boolean.valueOf(items[12]));
			// When the password is not saved, field 4 was written empty. It is cleared to null
			// here so that connect will prompt for it.
			if (!getSavePassword())
			{
				// null out the password
				this.setPassword(null);
			}
		}
	}

	/**
	 * Get the connected icon.
	 * 
	 * @return Is currently the default image for all manager.
	 */
	public Image getImage()
	{
		if (_image == null)
		{
			_image = fFTPIcon;
		}
		return _image;
	}

	/**
	 * Set the connected icon.
	 * 
	 * @param image
	 *            Image value
	 */
	public void setImage(Image image)
	{
		_image = image;
	}

	/**
	 * Get the disconnected icon.
	 * 
	 * @return Is currently the default image for disconnected managers.
	 */
	public Image getDisabledImage()
	{
		if (_disabledImage == null)
		{
			return fFTPDisabledIcon;
		}
		return _disabledImage;
	}

	/**
	 * setDisabledImage
	 * 
	 * @param image
	 *            the image
	 */
	public void setDisabledImage(Image image)
	{
		_disabledImage = image;
	}

	/**
	 * Get the owner name for a particular file. NOTE: to be implemented later.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return String
	 */
	public String getOwner(IVirtualFile file)
	{
		return null;
	}

	/**
	 * Set the owner name for a particular file. NOTE: to be implemented later.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @param ownerName
	 *            String value
	 */
	public void setOwner(IVirtualFile file, String ownerName)
	{
	}

	/**
	 * Get the passive mode status. <br/>
	 * true - if connection is in passive mode. <br/>
	 * false - if connection is not in passive mode.
	 * 
	 * @return boolean value
	 */
	public boolean getPassiveMode()
	{
		return _passiveMode;
	}

	/**
	 * Set the passive mode status. <br/>
	 * true - if connection is in passive mode. <br/>
	 * false - if connection is not in passive mode.
	 * 
	 * @param passiveMode
	 *            boolean value
	 */
	public void setPassiveMode(boolean passiveMode)
	{
		_passiveMode = passiveMode;
	}

	/**
	 * Get the password needed to connect to the FTP server.
	 * 
	 * @return String with the password.
	 */
	public String getPassword()
	{
		return _password;
	}

	/**
	 * getPasswordListener
	 * 
	 * @return IPasswordListener
	 */
	public IPasswordListener getPasswordListener()
	{
		return _passwordListener;
	}

	/**
	 * setPasswordListener
	 * 
	 * @param listener
	 *            the listener
	 */

	public void setPasswordListener(IPasswordListener listener)
	{
		_passwordListener = listener;
	}

	/**
	 * Set the password needed to connect to the FTP server.
	 * 
	 * @param password
	 *            String value
	 */
	public void setPassword(String password)
	{
		_password = password;
	}

	/**
	 * Get the port number used when connecting to the remote FTP server.
	 * 
	 * @return The port number used when connecting to the remote FTP server.
	 */
	public int getPort()
	{
		return _port;
	}

	/**
	 * Set the port number used when connecting to the remote FTP server.
	 * 
	 * @param port
	 *            int value
	 */
	public void setPort(int port)
	{
		_port = port;
	}

	/**
	 * Get the save password status. <br/>
	 * true - if password will be saved. <br/>
	 * false - if password will not be saved.
	 * 
	 * @return boolean value
	 */
	public boolean getSavePassword()
	{
		return _savePassword;
	}

	/**
	 * Set the save password status. <br/>
	 * true - if password will be saved. <br/>
	 * false - if password will not be saved.
	 * 
	 * @param value
	 *            boolean value
	 */
	public void setSavePassword(boolean value)
	{
		_savePassword = value;

	}

	/**
	 * Get the server address.
	 * 
	 * @return String with the server's URL value
	 */
	public String getServer()
	{
		return _server;
	}

	/**
	 * Set the server address.
	 * 
	 * @param server
	 *            String value
	 */
	public void setServer(String server)
	{
		_server = server;
	}

	/**
	 * Get the virtual file manager type.
	 * 
	 * @return String with the VirtualFileManager type.
	 */
	public String getType()
	{
		return "com.talralin.ide.io.ftp.FtpVirtualFileManager"; //$NON-NLS-1$
	}

	/**
	 * getUser
	 * 
	 * @return String
	 */
	public String getUser()
	{
		return _user;
	}

	/**
	 * Set the user name to connect to the FTP server.
	 * 
	 * @param user
	 *            String value
	 */
	public void setUser(String user)
	{
		_user = user;
	}

	/**
	 * @see java.lang.Comparable#compareTo(Object)
	 */
	public int compareTo(Object o)
	{
		return 0; // This method is not implemented.
	}

	/**
	 * Connect to the ftp server.
	 * 
	 * @throws ConnectionException
	 *             when there's an error connect to the ftp server.
	 */
	public void connect() throws ConnectionException
	{
		if (!isConnected())
		{
			_ftpClient = new ProFTPClient();

			try
			{
				_ftpClient.setMessageListener(new FTPMessageListener()
				{

					public void logCommand(String cmd)
					{
						if (cmd != null)
						{
							// Drops the first five characters of the logged command before
							// printing, so cmd must be at least that long.
							String message = cmd.substring(5);
							// The password command is masked so the password never reaches the
							// syncing console.
							if (message != null && message.startsWith("PASS")) //$NON-NLS-1$
							{
								message = "PASS *****"; //$NON-NLS-1$
							}
							SyncingConsole.println(new StringBuilder("ftp> ").append(message).append(StringUtils.LINE_DELIMITER).toString()); //$NON-NLS-1$
						}
					}

					public void logReply(String reply)
					{
						SyncingConsole.println(new StringBuilder(String.valueOf(reply)).append(StringUtils.LINE_DELIMITER).toString());
					}

				});

				String password = getPassword();
				// if we are going to prompt for password
				if (!_savePassword && password == null && _passwordListener != null)
				{
					// prompt for password
					String title = StringUtils.format(Messages.FtpVirtualFileManager_FTPPasswordPrompt, this.getNickName());
					PasswordEvent event = new PasswordEvent(title);
					_passwordListener.getPassword(event);
					password = event.password;
					if (event.remember)
					{
						setPassword(password);
					}
				}

				_ftpClient.setRemoteHost(getServer());
				_ftpClient.setRemotePort(getPort());
				_ftpClient.connect();
				_ftpClient.user(getUser());
				_ftpClient.password(password);
				// The transfer mode and binary type are set after login, on each new client,
				// because a fresh client is built on every connect.
				if (getPassiveMode())
				{
					_ftpClient.setConnectMode(FTPConnectMode.PASV);
				}
				else
				{
					_ftpClient.setConnectMode(FTPConnectMode.ACTIVE);
				}
				_ftpClient.setType(FTPTransferType.BINARY);
			}
			catch (Exception e)
			{
				// A half-open connection is closed before the failure is reported, so the next
				// call starts from a fresh client.
				if (isConnected())
				{
					this.disconnect();
				}
				throw new ConnectionException(StringUtils.format(Messages.FtpVirtualFileManager_UnableToConnect, new String[] {
						getNickName(), e.getLocalizedMessage() }), e);
			}
		}
	}

	/**
	 * Check if a particular file exists under this ftp connection.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return boolean, returns true if the file exists within this ftp connection.
	 */
	public boolean containsFile(IVirtualFile file)
	{
		Path otherPath = new Path(file.getAbsolutePath());
		Path thisPath = new Path(this.getBaseFile().getAbsolutePath());

		// Eclipse Path compares whole segments, so "/www2" is not inside "/www".
		return thisPath.isPrefixOf(otherPath);
	}

	/**
	 * Make a directory on the remote FTP server.
	 * 
	 * @param directoryFile
	 *            IVirtualFile value
	 * @return boolean value, <true> if the remote directory is crated with out any issue; <false> otherwise.
	 * @throws ConnectionException
	 *             when there's an exception during ensure connection, i.e. no connection established
	 * @throws VirtualFileManagerException
	 *             when there's an exception during create the remote directory.
	 */
	public boolean createLocalDirectory(IVirtualFile directoryFile) throws ConnectionException, VirtualFileManagerException
	{
		String basePath = getBaseFile().getAbsolutePath();
		String directoryPath = directoryFile.getAbsolutePath();

		boolean result = false;

		// The base directory is treated as existing without contacting the server.
		if (basePath.equals(directoryPath))
		{
			result = true;
		}
		else
		{
			this.ensureConnection();
			try
			{
				if (!directoryFile.exists())
				{
					try
					{
						_ftpClient.mkdir(directoryFile.getAbsolutePath());
						// A newly made directory gets the directory permission from the
						// preferences.
						directoryFile.setPermissions(FilePrefUtils.getDirectoryPermission());
					}
					catch (FTPException e)
					{
						IdeLog.logError(SyncingPluginPro.getDefault(), "Unexpected FTP exception during ftp folder creation ", e); //$NON-NLS-1$
						// FTP and I/O failures during mkdir return false. Other exceptions are
						// wrapped and thrown.
						return false;
					}
					catch (IOException e)
					{
						IdeLog.logError(SyncingPluginPro.getDefault(), "Unexpected IO exception during ftp folder creation ", e); //$NON-NLS-1$
						return false;
					}
				}
				result = true;
			}
			catch (Exception e)
			{
				throw new VirtualFileManagerException(StringUtils.format(Messages.FtpVirtualFileManager_UnableToCreateDirectory,
						directoryFile.getAbsolutePath()), e);
			}
		}

		return result;
	}

	public IVirtualFile createVirtualDirectory(String path)
	{
		return new FtpProVirtualFile(this, path, true);
	}

	public IVirtualFile createVirtualFile(String path)
	{
		return new FtpProVirtualFile(this, path);
	}

	/**
	 * Delete a particular file under the ftp connection.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return boolean that has a value of <true> if successful; however, it still as a value of <false> when the file
	 *         object is <null>.
	 * @throws ConnectionException
	 *             when there's an exception during establish a ftp connection when there's a <null> file object.
	 */
	public boolean deleteFile(IVirtualFile file) throws ConnectionException
	{
		boolean result = false;

		// The connection is ensured before the null check, so a null file still opens a connection
		// and then returns false.
		this.ensureConnection();
		if (file != null && _ftpClient != null)
		{
			try
			{
				// Anything that is not a plain file is removed with rmdir.
				if (file.isFile())
				{
					_ftpClient.delete(file.getAbsolutePath());
				}
				else
				{
					_ftpClient.rmdir(file.getAbsolutePath());
				}
				result = true;
			}
			catch (FTPException e)
			{
				IdeLog.logError(SyncingPluginPro.getDefault(), StringUtils.format(Messages.FtpVirtualFileManager_UnableToDelete, file
						.getAbsolutePath()), e);
			}
			catch (IOException e)
			{
				IdeLog.logError(SyncingPluginPro.getDefault(), StringUtils.format(Messages.FtpVirtualFileManager_UnableToDelete, file
						.getAbsolutePath()), e);
			}
		}

		return result;
	}

	/**
	 * Disconnect the ftp connection.
	 */
	public void disconnect()
	{
		if (_ftpClient != null)
		{
			try
			{
				_ftpClient.quit();
			}
			catch (Exception e)
			{
				// No exception from disconnect
			}
			finally
			{
				// The client is dropped even if QUIT fails, so isConnected reports false
				// afterwards and connect builds a new client.
				_ftpClient = null;
			}
		}
	}

	/**
	 * Get the stream data from a particular file.
	 * 
	 * @param file
	 *            IVirtualFile value
	 * @return InputStream
	 * @throws VirtualFileManagerException
	 *             when there's an error create the input stream from remote file.
	 */
	public InputStream getStream(IVirtualFile file) throws VirtualFileManagerException
	{
		this.fireFileTransferEvent(FileUtils.NEW_LINE
				+ StringUtils.format(Messages.FtpVirtualFileManager_Downloading, file.getAbsolutePath()));
		byte[] data = null;
		try
		{
			this.ensureConnection();
			// The whole remote file is read into memory before the stream is returned.
			data = _ftpClient.get(file.getAbsolutePath());
		}
		catch (Exception e)
		{
			throw new VirtualFileManagerException(e);
		}
		finally
		{
			// A null result from get is returned as an empty stream rather than null.
			if (data == null)
			{
				data = new byte[0];
			}
		}
		this.fireFileTransferEvent(" " + Messages.FtpVirtualFileManager_Success); //$NON-NLS-1$
		return new ByteArrayInputStream(data);
	}

	/**
	 * moveFile
	 * 
	 * @param source
	 *            the source
	 * @param destination
	 *            the destination
	 * @return boolean
	 */
	public boolean moveFile(IVirtualFile source, IVirtualFile destination)
	{
		return false;
	}

	private long permissionStringToLong(String permissionString)
	{
		// A null or empty string gives 0666. A non-empty string is read as ls-style "drwxr-xr-x"
		// and must have at least ten characters. Index 0, the type character, is skipped.
		long permissions = 0666; // set to default

		if (permissionString != null && permissionString.length() > 0)
		{
			permissions = 0;
			// Each rwx position maps to one octal bit. For example, "-rw-r--r--" gives
			// 0400|0200|0040|0004 = 0644.
			permissions = permissions | (permissionString.charAt(1) == 'r' ? 0400 : 0);
			permissions = permissions | (permissionString.charAt(2) == 'w' ? 0200 : 0);
			permissions = permissions | (permissionString.charAt(3) == 'x' ? 0100 : 0);
			permissions = permissions | (permissionString.charAt(4) == 'r' ? 0040 : 0);
			permissions = permissions | (permissionString.charAt(5) == 'w' ? 0020 : 0);
			permissions = permissions | (permissionString.charAt(6) == 'x' ? 0010 : 0);
			permissions = permissions | (permissionString.charAt(7) == 'r' ? 0004 : 0);
			permissions = permissions | (permissionString.charAt(8) == 'w' ? 0002 : 0);
			permissions = permissions | (permissionString.charAt(9) == 'x' ? 0001 : 0);
		}

		return permissions;
	}

	/**
	 * putStream
	 * 
	 * @param input
	 *            the input
	 * @param targetFile
	 *            the target file
	 * @throws ConnectionException
	 *             if there's an issue connection to the ftp server
	 * @throws VirtualFileManagerException
	 *             when there's an error put the file onto the remote ftp server.
	 * @throws IOException
	 *             when the input stream is <null> or cannot read at this moment.
	 * @see com.talralin.ide.core.io.VirtualManagerBase#putStream(java.io.InputStream,
	 *      com.talralin.ide.core.io.IVirtualFile)
	 */
	public void putStream(InputStream input, IVirtualFile targetFile) throws ConnectionException,
			VirtualFileManagerException, IOException
	{
		this.putStream(input, targetFile, null);
	}

	/**
	 * Put the data to the remote server at the specific file location. Convert the stream data to a remote file object
	 * virtualization.
	 * 
	 * @param input
	 *            Stream data that convert to a file object virtualization.
	 * @param targetFile
	 *            Remote file object.
	 * @param monitor
	 *            File progress monitoring mechanism.
	 * @throws ConnectionException
	 *             if there's an issue connection to the ftp server
	 * @throws VirtualFileManagerException
	 *             when there's an error put the file onto the remote ftp server.
	 * @throws IOException
	 *             when the input stream is <null> or cannot read at this moment.
	 */
	public void putStream(InputStream input, IVirtualFile targetFile, final IFileProgressMonitor monitor)
			throws ConnectionException, VirtualFileManagerException, IOException
	{
		long permissions;
		if (input == null)
		{
			throw new IllegalArgumentException(Messages.FtpVirtualFileManager_InputCannotBeNull);
		}

		ensureConnection();
		if (monitor == null)
		{
			// The client is shared across calls, so a null monitor clears any monitor left from an
			// earlier upload.
			_ftpClient.setProgressMonitor(null);
		}
		else
		{
			_ftpClient.setProgressMonitor(new FTPProgressMonitor()
			{

				public void bytesTransferred(long bytes)
				{
					monitor.bytesTransferred(bytes);
				}

			});
		}

		try
		{
			// The mode is read before the upload so an overwritten file keeps its existing
			// permissions. A new file gets the preference default instead.
			permissions = targetFile.exists() ? targetFile.getPermissions() : FilePrefUtils.getFilePermission();
			_ftpClient.put(input, targetFile.getAbsolutePath());
			targetFile.setPermissions(permissions);

			if (monitor != null)
			{
				monitor.done();
			}
		}
		catch (Exception e)
		{
			throw new VirtualFileManagerException(e);
		}
	}

	/**
	 * Pull the remote file stream data to a local file.
	 * 
	 * @param file
	 *            Remote file object.
	 * @param tempFile
	 *            Local file location.
	 * @throws ConnectionException
	 *             if there's an issue connection to the ftp server
	 * @throws VirtualFileManagerException
	 *             when there's an error put the file onto the remote ftp server.
	 * @throws VirtualFileManagerException
	 *             when we cannot read from the remote server. i.e. permission
	 */
	public void putToLocalFile(IVirtualFile file, File tempFile) throws ConnectionException, VirtualFileManagerException
	{
		// Unreadable files are refused before any connection is made.
		if (file.canRead())
		{
			ensureConnection();
			try
			{
				_ftpClient.get(tempFile.getAbsolutePath(), file.getAbsolutePath());
			}
			catch (Exception e)
			{
				throw new VirtualFileManagerException(e);
			}
		}
		else
		{
			throw new VirtualFileManagerException(Messages.FtpVirtualFileManager_Cannot_Read_File);
		}

	}

	/**
	 * refresh
	 * 
	 * @see com.talralin.ide.core.io.VirtualManagerBase#refresh()
	 */
	public void refresh()
	{
		this.disconnect();
		try
		{
			this.connect();
		}
		catch (Exception e)
		{
			// Reconnect failures are only logged. The manager is left disconnected.
			IdeLog.logError(SyncingPluginPro.getDefault(), Messages.FtpVirtualFileManager_UnableToRefresh, e);
		}
	}

	/**
	 * Rename a file to a new name.
	 * 
	 * @param file
	 *            Remote file object.
	 * @param newName
	 *            New name use to rename the remote file.
	 * @return boolean value
	 * @throws ConnectionException
	 *             when there's an exception during ensure connection, i.e. no connection established
	 * @throws VirtualFileManagerException
	 *             when there's an error during rename the remote file.
	 * @see com.talralin.ide.core.io.VirtualManagerBase#renameFile(com.talralin.ide.core.io.IVirtualFile, java.lang.String)
	 */
	public boolean renameFile(IVirtualFile file, String newName) throws ConnectionException, VirtualFileManagerException
	{
		// newName must be a bare name in the same directory, not a path.
		if (newName.indexOf(this.getFileSeparator()) > -1)
		{
			throw new IllegalArgumentException(Messages.FtpVirtualFileManager_NewNameNotAPath);
		}

		boolean result = false;

		this.ensureConnection();
		if (_ftpClient != null && file instanceof FtpProVirtualFile)
		{
			// setName is applied first so the file can report its new absolute path. The old name
			// is restored on failure so the object still matches the server.
			String beforeName = file.getName();
			try
			{
				String beforePath = file.getAbsolutePath();
				((FtpProVirtualFile) file).setName(newName);
				String afterPath = file.getAbsolutePath();
				_ftpClient.rename(beforePath, afterPath);
				result = true;
			}
			catch (Exception e)
			{
				// undo the rename
				((FtpProVirtualFile) file).setName(beforeName);
				throw new VirtualFileManagerException(StringUtils.format(Messages.FtpVirtualFileManager_UnableToRename, new String[] {
						file.getAbsolutePath(), newName, e.getLocalizedMessage() }));
			}
		}

		return result;
	}

	/**
	 * Resolve the base path and move into the base directory.
	 * 
	 * @throws ConnectionException
	 * @throws VirtualFileManagerException
	 */
	public void resolveBasePath() throws ConnectionException, VirtualFileManagerException
	{
		String basePath;
		String fileSeparator = this.getFileSeparator();

		basePath = (_basePath != null && _basePath.length() > 0) ? _basePath : ""; //$NON-NLS-1$
		// ensure we can get the pwd
		this.ensureConnection();

		try
		{
			if (_basePath == null || _basePath.length() == 0)
			{
				_basePath = _ftpClient.pwd();
			}
			else
			{
				_basePath = basePath;
				// chdir followed by pwd stores the server's own absolute form of the base path
				// rather than the string as given.
				_ftpClient.chdir(basePath);
				_basePath = _ftpClient.pwd();
			}
		}
		catch (Exception e)
		{
			throw new VirtualFileManagerException(e);
		}

		// always take off the trailing file separator
		// unless of course we are base root
		if (_basePath.length() > 1 && _basePath.endsWith(fileSeparator))
		{
			_basePath = _basePath.substring(0, _basePath.length() - 1);
		}
	}

	public String toSerializableString()
	{
		return getHashString();
	}

	/**
	 * @param file
	 * @param modificationTime
	 * @throws IOException
	 * @throws ConnectionException
	 */
	public void setModificationMillis(FtpProVirtualFile file, long modificationTime) throws IOException, ConnectionException
	{
		ensureConnection();
		long offset = 0;
		try
		{
			// If the offset cannot be obtained, the time is sent unadjusted.
			offset = this.getTimeOffset();
		}
		catch (ConnectionException e)
		{
		}

		try
		{
			FTPFile[] files = _ftpClient.dirDetails(file.getAbsolutePath());
			// The mod time is only set when a listing shows the path exists.
			if (files.length > 0)
			{
				// The offset is added here, the reverse of the subtraction in getFiles. For
				// example, with an offset of 3600000, local time T is sent as T+3600000, and
				// listing it again gives back T.
				_ftpClient.setModTime(file.getAbsolutePath(), new Date(modificationTime + offset));
			}
		}
		catch (Exception e)
		{
			if (file != null)
			{
				IdeLog.logError(SyncingPlugin.getDefault(), "Error setting mod time of file: " + file.getAbsolutePath(), e); //$NON-NLS-1$
			}
			else
			{
				IdeLog.logError(SyncingPlugin.getDefault(), "Error setting mod time of file", e); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Works out the server time offset from the time the server lists for a new temporary file, to the minute the
	 * listing shows.
	 * 
	 * @see com.talralin.ide.core.io.VirtualManagerBase#calculateServerTimeOffset()
	 */
	protected long calculateServerTimeOffset() throws ConnectionException
	{
		ensureConnection();
		try
		{
			String folder = (_basePath != null) ? _basePath : _ftpClient.pwd();
			// Writes a zero-byte file named with the current millis so that it cannot clash with
			// an existing file. It goes in the base path, or in the working directory when no base
			// path is set. The file is deleted again right after its listing is read.
			String path = (folder.endsWith("/") ? folder : folder + "/") + "time_offset_" + System.currentTimeMillis() + ".tmp"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			long now = System.currentTimeMillis();
			_ftpClient.put(new byte[0], path);
			FTPFile file = _ftpClient.fileDetails(path);
			_ftpClient.delete(path);
			// Directory listings usually show times only to the minute, so "now" is cut to the
			// minute before comparing. For example, if now is 125000 ms it becomes 120000, and a
			// listed time of 3720000 gives an offset of 3600000.
			return file.lastModified().getTime() - (now - now % 60000);
		}
		catch (Exception e)
		{
			throw new ConnectionException(StringUtils.format(Messages.FtpVirtualFileManager_UnableToCalculateTimeOffset,
					new String[] { getNickName(), e.getLocalizedMessage() }), e);
		}
	}

	/**
	 * @param file
	 * @return boolean
	 * @throws ConnectionException
	 */
	public boolean exists(FtpProVirtualFile file) throws ConnectionException
	{
		ensureConnection();
		boolean result = false;

		try
		{
			// Directories are found by listing the parent and comparing entries, while files use
			// the client's exists check. Any error is reported as not existing.
			if (!file.isFile())
			{
				IVirtualFile[] files = getFiles(file.getParentFile(), false, true);
				for (int i = 0; i < files.length; i++)
				{
					if (files[i].equals(file))
					{
						result = true;
						break;
					}
				}
			}
			else
			{
				result = _ftpClient.exists(file.getAbsolutePath());
			}
		}
		catch (Exception e)
		{
			// eat any error, assume file doesn't exist
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talralin.ide.core.io.VirtualManagerBase#getPreferenceStore()
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected IPreferenceStore getPreferenceStore()
	{
		if (PluginUtils.isPluginLoaded(CoreUIPlugin.getDefault()))
		{
			return CoreUIPlugin.getDefault().getPreferenceStore();
		}
		return null;
	}

	/**
	 * Change the permissions of a remote file with a SITE chmod command.
	 * 
	 * @param ftpVirtualFile
	 *            the remote file
	 * @param permissions
	 *            the permissions
	 * @return boolean, false if the command failed
	 */
	public boolean setPermissions(FtpProVirtualFile ftpVirtualFile, long permissions)
	{
		// default is true
		boolean result = true;

		try
		{
			// ensure is connected
			this.ensureConnection();
			// SITE chmod expects octal digits. For example, 0644 (decimal 420) is sent as "644".
			String permissionString = Long.toOctalString(permissions);
			result = _ftpClient.site("chmod " + permissionString + " " + ftpVirtualFile.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (Exception e)
		{
			// set result to false, so if the parent calls this method, we can still continue
			result = false;
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.talralin.ide.core.io.IVirtualFileManager#cloneManager()
	 */
	public IVirtualFileManager cloneManager()
	{
		// Only settings are copied. The clone opens its own connection when first used.
		FtpProVirtualFileManager manager = new FtpProVirtualFileManager(this.getProtocolManager());
		manager.setId(this.getId());
		manager.setPassword(this.getPassword());
		manager.setUser(this.getUser());
		manager.setAutoCalculateServerTimeOffset(this.isAutoCalculateServerTimeOffset());
		this.copyCloakingAndTimeOffsetTo(manager);
		// The field is copied directly, bypassing setBasePath, so a null or empty base path is
		// copied as it is instead of throwing.
		manager._basePath = this._basePath;
		manager.setNickName(this.getNickName());
		manager.setPassiveMode(this.getPassiveMode());
		manager.setSavePassword(this.getSavePassword());
		manager.setDisabledImage(this.getDisabledImage());
		manager.setHidden(this.isHidden());
		manager.setImage(this.getImage());
		manager.setPort(this.getPort());
		manager.setServer(this.getServer());
		return manager;
	}

	public void cancel()
	{
		// A transfer can only be cancelled while a client exists and is connected.
		if (this.isConnected())
		{
			_ftpClient.cancelTransfer();
		}
	}
}
