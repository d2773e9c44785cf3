package com.talralin.ide.framework.jaxer.server;

/**
 * JaxerServerProvider
 */
public abstract class JaxerServerProvider
{
	/**
	 * getBundleID
	 * 
	 * @return the ID of the bundle holding the Jaxer server
	 */
	public abstract String getBundleID();
}
