/*
 * Loads the console view's strings: the static block has NLS fill each public static String field
 * from the bundle named by BUNDLE_NAME, matched by field name.
 */
package com.talralin.ide.framework.jaxer.views.console;

import org.eclipse.osgi.util.NLS;

/**
 * Messages
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.talralin.ide.framework.jaxer.views.console.messages"; //$NON-NLS-1$

	public static String JaxerConsoleView_HISTORY_CMB_TITLE;
	public static String JaxerConsoleView_PLEASE_SELECT_COMMAND;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
