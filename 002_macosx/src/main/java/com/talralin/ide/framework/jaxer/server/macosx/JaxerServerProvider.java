/*
 * Adapts the shared Jaxer server provider for macOS, overriding only the bundle ID it reports.
 */
package com.talralin.ide.framework.jaxer.server.macosx;

/**
 * JaxerServerProvider
 */
public class JaxerServerProvider extends com.talralin.ide.framework.jaxer.server.JaxerServerProvider
{

	/* (non-Javadoc)
	 * @see com.talralin.ide.framework.jaxer.server.JaxerServerProvider#getBundleID()
	 */
	public String getBundleID()
	{
		// Same ID the install handler uses to find this bundle and set executable bits on its
		// files.
		return "com.talralin.ide.framework.jaxer.server.macosx"; //$NON-NLS-1$
	}

}
