/*
 * Represents a remote SFTP path as a lightweight value that stores only its path, directory flag
 * and permissions. exists, setPermissions and isCloaked are passed on to the owning
 * SftpVirtualFileManager. Permissions start at the preference defaults instead of being read from
 * the server, and change only when the manager reports a successful chmod.
 */
package com.talralin.ide.io.sftp;

import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.ui.io.file.FilePrefUtils;

/**
 * A file or folder on an SFTP server.
 */
public class SftpVirtualFile implements IVirtualFile
{
	private SftpVirtualFileManager _manager;
	private String _path;
	private boolean _isDirectory;
	private long _permissions;

	/**
	 * A file or folder not listed yet.
	 * 
	 * @param manager
	 * @param path
	 * @param isDirectory
	 */
	SftpVirtualFile(SftpVirtualFileManager manager, String path, boolean isDirectory)
	{
		_manager = manager;
		_path = path;
		_isDirectory = isDirectory;
		_permissions = isDirectory ? FilePrefUtils.getDirectoryPermission() : FilePrefUtils.getFilePermission();
	}

	public boolean canRead()
	{
		// Tests the owner read bit: 0644 is readable, 0244 is not.
		return (_permissions & 0400) != 0;
	}

	public String getAbsolutePath()
	{
		return _path;
	}

	public String getName()
	{
		return _path.substring(_path.lastIndexOf('/') + 1);
	}

	public IVirtualFile getParentFile()
	{
		// Examples: "/site/app.war" gives "/site", and "/site" gives "/" because its slash is at
		// index 0. Both "/" and a path with no slash give null. The parent is always built as a
		// directory with the default directory permissions.
		int index = _path.lastIndexOf('/');
		if (index < 0 || _path.equals("/")) //$NON-NLS-1$
		{
			return null;
		}
		return new SftpVirtualFile(_manager, index == 0 ? "/" : _path.substring(0, index), true); //$NON-NLS-1$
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
		return false;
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
		boolean result = _manager.setPermissions(this, permissions);
		if (result)
		{
			_permissions = permissions;
		}
		return result;
	}

	public IVirtualFileManager getFileManager()
	{
		return _manager;
	}
}
