package com.talralin.ide.core.ui;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.program.Program;

/**
 * UI helpers.
 */
public final class CoreUIUtils
{
	/**
	 * True when running on Mac OS X
	 */
	public static final boolean	onMacOSX	= Platform.OS_MACOSX.equals(Platform.getOS());

	/**
	 * Static helpers only; no instances.
	 */
	private CoreUIUtils()
	{
	}

	/**
	 * Opens a URL in the system's browser.
	 * 
	 * @param url
	 */
	public static void openBrowserURL(String url)
	{
		// The URL goes to whatever program the system associates with it. Program.launch returns
		// true or false, and that result is not passed to the caller.
		Program.launch(url);
	}
}
