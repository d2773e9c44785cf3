package com.talralin.ide.core.ui.io.file;

import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.ProtocolManager;

/**
 * Creates file managers of the local disk.
 */
public class LocalProtocolManager extends ProtocolManager
{
	/**
	 * Created once, when the class loads.
	 */
	private static LocalProtocolManager instance = new LocalProtocolManager();

	/**
	 * @return the shared instance
	 */
	public static LocalProtocolManager getInstance()
	{
		return instance;
	}

	/**
	 * @see com.talralin.ide.core.io.ProtocolManager#createFileManager(boolean)
	 */
	public IVirtualFileManager createFileManager(boolean hidden)
	{
		LocalFileManager manager = new LocalFileManager(this);
		// The hidden flag is passed to the manager unchanged.
		manager.setHidden(hidden);
		return manager;
	}
}
