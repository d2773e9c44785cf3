package com.talralin.ide.core.io;

import com.talralin.ide.core.ui.syncing.SyncingConsole;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * What all virtual file managers share: name, id, cloaked files and the server time offset.
 */
public abstract class VirtualManagerBase implements IVirtualFileManager
{
	private ProtocolManager _protocolManager;
	private String _nickName;
	/**
	 * The id defaults to the creation time in milliseconds, so two managers made in the same
	 * millisecond share it until setId.
	 */
	private long _id = System.currentTimeMillis();
	private boolean _hidden;
	private List<IVirtualFile> _cloakedFiles = new ArrayList<IVirtualFile>();
	private List<String> _cloakExpressions = new ArrayList<String>();
	private boolean _autoCalculateServerTimeOffset;
	private long _timeOffset;
	private boolean _timeOffsetCached;

	/**
	 * @param protocolManager
	 *            the protocol manager creating this manager
	 */
	protected VirtualManagerBase(ProtocolManager protocolManager)
	{
		_protocolManager = protocolManager;
	}

	/**
	 * @return the protocol manager that created this manager
	 */
	public ProtocolManager getProtocolManager()
	{
		return _protocolManager;
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#getNickName()
	 */
	public String getNickName()
	{
		return _nickName;
	}

	/**
	 * @param nickName
	 */
	public void setNickName(String nickName)
	{
		_nickName = nickName;
	}

	/**
	 * @return the id of the site
	 */
	public long getId()
	{
		return _id;
	}

	/**
	 * @param id
	 */
	public void setId(long id)
	{
		_id = id;
	}

	/**
	 * @return true if the user does not see this manager among the sites
	 */
	public boolean isHidden()
	{
		return _hidden;
	}

	/**
	 * @param hidden
	 */
	public void setHidden(boolean hidden)
	{
		_hidden = hidden;
	}

	/**
	 * @return the files left out of listings
	 */
	public IVirtualFile[] getCloakedFiles()
	{
		// toArray gives a new array, so callers changing it leave the list unchanged.
		return _cloakedFiles.toArray(new IVirtualFile[_cloakedFiles.size()]);
	}

	/**
	 * @param files
	 *            the files left out of listings
	 */
	public void setCloakedFiles(IVirtualFile[] files)
	{
		// Clearing first makes this a replace, not an add. Passing this manager's own
		// getCloakedFiles result still works because that array is separate from the list.
		_cloakedFiles.clear();
		for (int i = 0; i < files.length; i++)
		{
			addCloakedFile(files[i]);
		}
	}

	/**
	 * @param file
	 *            a file to leave out of listings
	 */
	public void addCloakedFile(IVirtualFile file)
	{
		// Unlike expressions, files are not checked for duplicates.
		_cloakedFiles.add(file);
	}

	/**
	 * @param expression
	 *            a regular expression; files whose name matches it are left out of listings
	 */
	public void addCloakExpression(String expression)
	{
		// Empty and repeated expressions are skipped; a null expression throws
		// NullPointerException.
		if (expression.length() > 0 && !_cloakExpressions.contains(expression))
		{
			_cloakExpressions.add(expression);
		}
	}

	/**
	 * @return the cloak expressions
	 */
	public String[] getCloakedFileExpressions()
	{
		return _cloakExpressions.toArray(new String[_cloakExpressions.size()]);
	}

	/**
	 * @param file
	 * @return true if the file is cloaked or its name matches a cloak expression
	 */
	public boolean isCloaked(IVirtualFile file)
	{
		for (IVirtualFile cloaked : _cloakedFiles)
		{
			// Paths are compared as exact strings: case and trailing slashes count.
			if (cloaked.getAbsolutePath().equals(file.getAbsolutePath()))
			{
				return true;
			}
		}
		for (String expression : _cloakExpressions)
		{
			// matches needs the whole name to match, so "tmp" cloaks a file named tmp but not
			// a.tmp, while ".*\.tmp" cloaks both. An invalid expression throws
			// PatternSyntaxException here.
			if (file.getName().matches(expression))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @param files
	 * @return the files as one string: path and folder flag of each
	 */
	protected String serializeCloakedFiles(IVirtualFile[] files)
	{
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < files.length; i++)
		{
			if (i > 0)
			{
				// Items are joined by "}}}}" and path and folder flag by "{{{{". Example: a file
				// /a and a folder /b give "/a{{{{false}}}}/b{{{{true".
				result.append("}}}}"); //$NON-NLS-1$
			}
			result.append(files[i].getAbsolutePath()).append("{{{{").append(files[i].isDirectory()); //$NON-NLS-1$
		}
		return result.toString();
	}

	/**
	 * @param s
	 *            made by serializeCloakedFiles
	 * @return the files of this manager
	 */
	protected IVirtualFile[] deserializeCloakedFiles(String s)
	{
		List<IVirtualFile> files = new ArrayList<IVirtualFile>();
		// Needed because splitting an empty string yields one empty item with no parts[1], which
		// would throw ArrayIndexOutOfBoundsException.
		if (s.length() > 0)
		{
			// split takes a regular expression; a lone '}' is literal there, but '{' must be
			// escaped as on the next line.
			for (String item : s.split("}}}}")) //$NON-NLS-1$
			{
				String[] parts = item.split("\\{\\{\\{\\{"); //$NON-NLS-1$
				// parseBoolean is true only for "true", ignoring case; any other flag makes a
				// file.
				files.add(Boolean.parseBoolean(parts[1]) ? createVirtualDirectory(parts[0]) : createVirtualFile(parts[0]));
			}
		}
		return files.toArray(new IVirtualFile[files.size()]);
	}

	/**
	 * @return true if the offset is worked out from the server
	 */
	public boolean isAutoCalculateServerTimeOffset()
	{
		return _autoCalculateServerTimeOffset;
	}

	/**
	 * @param value
	 *            true to work the offset out from the server
	 */
	public void setAutoCalculateServerTimeOffset(boolean value)
	{
		// Changing the mode drops the cache, so in auto mode the next getTimeOffset asks the
		// server again.
		if (value != _autoCalculateServerTimeOffset)
		{
			_timeOffsetCached = false;
		}
		_autoCalculateServerTimeOffset = value;
	}

	/**
	 * The server time offset: how far the times the server shows are ahead of the local clock. When worked out from
	 * the server, it is kept until resetTimeOffsetCache.
	 * 
	 * @return the offset in milliseconds
	 * @throws ConnectionException
	 *             if the server cannot be reached to work it out
	 */
	public long getTimeOffset() throws ConnectionException
	{
		// In manual mode the stored value is returned whether or not it is marked cached.
		if (_autoCalculateServerTimeOffset && !_timeOffsetCached)
		{
			// If this throws, the cache flag stays false and the next call tries again.
			_timeOffset = calculateServerTimeOffset();
			_timeOffsetCached = true;
		}
		return _timeOffset;
	}

	/**
	 * @param offset
	 *            the offset in milliseconds, kept until resetTimeOffsetCache
	 */
	public void setTimeOffset(long offset)
	{
		_timeOffset = offset;
		// Marking it cached means that even in auto mode this value is returned until
		// resetTimeOffsetCache.
		_timeOffsetCached = true;
	}

	/**
	 * Makes the next getTimeOffset work the offset out from the server again.
	 */
	public void resetTimeOffsetCache()
	{
		_timeOffsetCached = false;
	}

	/**
	 * Gives a copy of this manager the cloaked files and expressions, and the time offset unless it is worked out from
	 * the server.
	 * 
	 * @param manager
	 *            the copy
	 */
	protected void copyCloakingAndTimeOffsetTo(VirtualManagerBase manager)
	{
		// The array is a new one, but the file objects in it are shared with the copy.
		manager.setCloakedFiles(getCloakedFiles());
		// Going through addCloakExpression means expressions the copy already holds are not
		// doubled.
		for (String expression : _cloakExpressions)
		{
			manager.addCloakExpression(expression);
		}
		// In auto mode no offset is handed over. This method does not copy the auto flag itself.
		if (!_autoCalculateServerTimeOffset)
		{
			manager.setTimeOffset(_timeOffset);
		}
	}

	/**
	 * Works the offset out from the server. A manager whose times are the local clock's keeps this default of zero.
	 * 
	 * @return the offset in milliseconds
	 * @throws ConnectionException
	 */
	protected long calculateServerTimeOffset() throws ConnectionException
	{
		// Zero means server times are taken as local times.
		return 0;
	}

	/**
	 * Announces the listing of a folder.
	 * 
	 * @param path
	 * @return true to go on with the listing
	 */
	protected boolean fireGetFilesEvent(String path)
	{
		// This default never stops a listing.
		return true;
	}

	/**
	 * Writes a line of the transfer log to the syncing console.
	 * 
	 * @param text
	 */
	protected void fireFileTransferEvent(String text)
	{
		SyncingConsole.println(text);
	}

	/**
	 * @see com.talralin.ide.core.io.IVirtualFileManager#putFile(com.talralin.ide.core.io.IVirtualFile,
	 *      com.talralin.ide.core.io.IVirtualFile, com.talralin.ide.core.io.IFileProgressMonitor)
	 */
	public void putFile(IVirtualFile localFile, IVirtualFile remoteFile, IFileProgressMonitor monitor)
			throws ConnectionException, VirtualFileManagerException, IOException
	{
		// The stream comes from the source file's own manager, which may differ from this one.
		InputStream input = localFile.getFileManager().getStream(localFile);
		try
		{
			putStream(input, remoteFile, monitor);
		}
		finally
		{
			// The input is closed even when putStream throws; if close then throws too, its
			// exception replaces putStream's.
			input.close();
		}
	}

	/**
	 * Writes the stream into the file, telling the monitor of the bytes sent.
	 * 
	 * @param input
	 * @param targetFile
	 * @param monitor
	 *            or null
	 * @throws ConnectionException
	 * @throws VirtualFileManagerException
	 * @throws IOException
	 */
	public abstract void putStream(InputStream input, IVirtualFile targetFile, IFileProgressMonitor monitor)
			throws ConnectionException, VirtualFileManagerException, IOException;

	/**
	 * The managers here keep one connection each, so the pool sizes change nothing.
	 * 
	 * @see com.talralin.ide.core.io.IVirtualFileManager#setPoolSizes(int, int)
	 */
	public void setPoolSizes(int minimum, int maximum)
	{
	}

	/**
	 * @return the preference store of the plug-in owning the manager, or null
	 */
	protected IPreferenceStore getPreferenceStore()
	{
		// Without a store, callers get null and must handle it.
		return null;
	}
}
