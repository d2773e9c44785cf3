package com.talralin.ide.server.javacloud.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Strings of the WAR upload dialog, from this package's messages.properties.
 */
public class Messages
{
	private static final String BUNDLE_NAME = "com.talralin.ide.server.javacloud.ui.messages"; //$NON-NLS-1$

	/**
	 * Loaded once when the class initializes, so a missing bundle file makes that initialization
	 * fail.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages()
	{
	}

	/**
	 * getString
	 * 
	 * @param key
	 * @return the string for the key, or !key! where none is found
	 */
	public static String getString(String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing key shows up as !key! in the UI instead of throwing.
			return '!' + key + '!';
		}
	}
}
