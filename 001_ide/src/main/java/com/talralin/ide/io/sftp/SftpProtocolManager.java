/*
 * Supplies SFTP file managers from one shared instance. createFileManager builds an
 * SftpVirtualFileManager tied to this protocol manager and sets its hidden flag before handing it
 * out.
 */
package com.talralin.ide.io.sftp;

import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.ProtocolManager;

/**
 * Creates SFTP file managers.
 */
public class SftpProtocolManager extends ProtocolManager
{
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static SftpProtocolManager instance = new SftpProtocolManager();

	/**
	 * @return the shared instance
	 */
	public static SftpProtocolManager getInstance()
	{
		return instance;
	}

	/**
	 * @see com.talralin.ide.core.io.ProtocolManager#createFileManager(boolean)
	 */
	public IVirtualFileManager createFileManager(boolean hidden)
	{
		SftpVirtualFileManager manager = new SftpVirtualFileManager(this);
		manager.setHidden(hidden);
		return manager;
	}
}
