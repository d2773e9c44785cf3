package com.talralin.ide.io.ftp;

import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.ui.io.file.FilePrefUtils;

/**
 * A file or folder on an FTP server.
 */
public class FtpProVirtualFile implements IVirtualFile
{
	private FtpProVirtualFileManager _manager;
	private String _path;
	private boolean _isDirectory;
	private boolean _isLink;
	/**
	 * Unix mode bits, for example 0644.
	 */
	private long _permissions;
	private long _size;
	private String _timeStamp;
	private String _owner;
	private String _group;

	/**
	 * A file not listed yet.
	 * 
	 * @param manager
	 * @param path
	 */
	public FtpProVirtualFile(FtpProVirtualFileManager manager, String path)
	{
		// Not listed yet, so it is taken to be a file.
		this(manager, path, false);
	}

	/**
	 * A file or folder not listed yet.
	 * 
	 * @param manager
	 * @param path
	 * @param isDirectory
	 */
	public FtpProVirtualFile(FtpProVirtualFileManager manager, String path, boolean isDirectory)
	{
		// Not listed yet, so it gets the preference default permissions and size 0.
		this(manager, path, isDirectory ? FilePrefUtils.getDirectoryPermission() : FilePrefUtils.getFilePermission(), 0,
				isDirectory, 0);
	}

	/**
	 * A file as the server lists it.
	 * 
	 * @param manager
	 * @param path
	 * @param permissions
	 * @param modificationMillis
	 * @param isDirectory
	 * @param size
	 */
	public FtpProVirtualFile(FtpProVirtualFileManager manager, String path, long permissions, long modificationMillis,
			boolean isDirectory, long size)
	{
		_manager = manager;
		_path = path;
		_permissions = permissions;
		_isDirectory = isDirectory;
		_size = size;
	}

	public boolean canRead()
	{
		// 0400 is the owner-read bit. For example 0644 & 0400 is nonzero, so readable; 0200 & 0400
		// is 0, so not.
		return (_permissions & 0400) != 0;
	}

	public String getAbsolutePath()
	{
		return _path;
	}

	public String getName()
	{
		// "/a/b.txt" gives "b.txt", a path without a slash gives itself, and "/" gives "".
		return _path.substring(_path.lastIndexOf('/') + 1);
	}

	/**
	 * @param name
	 *            the new last segment of the path
	 */
	public void setName(String name)
	{
		// Changes only the local path, so "/a/old.txt" with "new.txt" becomes "/a/new.txt"; the
		// server is not touched here.
		_path = _path.substring(0, _path.lastIndexOf('/') + 1) + name;
	}

	public IVirtualFile getParentFile()
	{
		int index = _path.lastIndexOf('/');
		// "/" and paths without a slash have no parent.
		if (index < 0 || _path.equals("/")) //$NON-NLS-1$
		{
			return null;
		}
		// "/a" gives "/" and "/a/b" gives "/a". The parent is always a folder with the default
		// permissions.
		return new FtpProVirtualFile(_manager, index == 0 ? "/" : _path.substring(0, index), true); //$NON-NLS-1$
	}

	public boolean isCloaked()
	{
		return _manager.isCloaked(this);
	}

	public boolean isDirectory()
	{
		return _isDirectory;
	}

	public boolean isFile()
	{
		return !_isDirectory;
	}

	public boolean isLink()
	{
		return _isLink;
	}

	/**
	 * @param isLink
	 */
	public void setIsLink(boolean isLink)
	{
		_isLink = isLink;
	}

	public boolean exists() throws ConnectionException
	{
		return _manager.exists(this);
	}

	public long getPermissions()
	{
		return _permissions;
	}

	public boolean setPermissions(long permissions)
	{
		// The local value changes only when the server accepted the change, so getPermissions
		// keeps the last mode that was actually set.
		boolean result = _manager.setPermissions(this, permissions);
		if (result)
		{
			_permissions = permissions;
		}
		return result;
	}

	/**
	 * @param timeStamp
	 *            the time as the listing showed it
	 */
	public void setTimeStamp(String timeStamp)
	{
		_timeStamp = timeStamp;
	}

	/**
	 * @param owner
	 */
	public void internalSetOwner(String owner)
	{
		_owner = owner;
	}

	/**
	 * @param group
	 */
	public void internalSetGroup(String group)
	{
		_group = group;
	}

	public IVirtualFileManager getFileManager()
	{
		return _manager;
	}

	public boolean equals(Object obj)
	{
		// Same manager instance and same path. Hashing the path alone agrees with this, as equal
		// files share a path.
		return obj instanceof FtpProVirtualFile && ((FtpProVirtualFile) obj)._manager == _manager
				&& ((FtpProVirtualFile) obj)._path.equals(_path);
	}

	public int hashCode()
	{
		return _path.hashCode();
	}
}
