/*
 * Supplies FTP file managers from one shared instance. createFileManager builds an
 * FtpProVirtualFileManager tied to this protocol manager and sets its hidden flag before handing
 * it out.
 */
package com.talralin.ide.io.ftp;

import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.io.ProtocolManager;

/**
 * Creates FTP file managers.
 */
public class FtpProtocolManager extends ProtocolManager
{
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static FtpProtocolManager instance = new FtpProtocolManager();

	/**
	 * @return the shared instance
	 */
	public static FtpProtocolManager getInstance()
	{
		return instance;
	}

	/**
	 * @see com.talralin.ide.core.io.ProtocolManager#createFileManager(boolean)
	 */
	public IVirtualFileManager createFileManager(boolean hidden)
	{
		FtpProVirtualFileManager manager = new FtpProVirtualFileManager(this);
		manager.setHidden(hidden);
		return manager;
	}
}
