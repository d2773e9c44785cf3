package com.talralin.ide.core;

/**
 * Strings shared by dialogs.
 */
public final class CoreStrings
{
	/**
	 * OK
	 */
	public static final String OK = "OK"; //$NON-NLS-1$

	/**
	 * CANCEL
	 */
	public static final String CANCEL = "Cancel"; //$NON-NLS-1$

	/**
	 * No instances; the class only holds constants.
	 */
	private CoreStrings()
	{
	}
}
