package com.talralin.ide.core.io;

/**
 * Creates the file managers of one protocol.
 */
public abstract class ProtocolManager
{
	/**
	 * @param hidden
	 *            true for a manager the user does not see among the sites (a temporary one)
	 * @return a new manager of this protocol
	 */
	public abstract IVirtualFileManager createFileManager(boolean hidden);
}
