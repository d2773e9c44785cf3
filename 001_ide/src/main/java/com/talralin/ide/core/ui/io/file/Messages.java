/*
 * Supplies the texts that the site dialogs' shared part shows; NLS fills them from a properties
 * bundle when the class loads, and the dialog fills their placeholders with NLS.bind.
 */
package com.talralin.ide.core.ui.io.file;

import org.eclipse.osgi.util.NLS;

/**
 * Messages of the site dialogs' common part.
 */
public final class Messages extends NLS
{
	/**
	 * NLS sets each public static String field below from the key with the same name.
	 */
	private static final String BUNDLE_NAME = "com.talralin.ide.core.ui.io.file.messages"; //$NON-NLS-1$

	public static String VirtualFileManagerLocationDialog_RequiredFields;
	public static String VirtualFileManagerLocationDialog_FieldsRequired;
	public static String VirtualFileManagerLocationDialog_TestConnection;
	public static String VirtualFileManagerLocationDialog_Connecting;
	public static String VirtualFileManagerLocationDialog_ConnectionSucceeded;
	public static String VirtualFileManagerLocationDialog_ConnectionFailed;

	/**
	 * Runs once when the class loads, so every field is set before a dialog reads it.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages()
	{
	}
}
