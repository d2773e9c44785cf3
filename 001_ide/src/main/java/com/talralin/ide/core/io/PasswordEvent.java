package com.talralin.ide.core.io;

/**
 * A request for a password.
 */
public class PasswordEvent
{
	/**
	 * The prompt's title.
	 */
	public String title;

	/**
	 * The password given, or null.
	 */
	public String password;

	/**
	 * Whether the password is to be kept.
	 */
	public boolean remember;

	/**
	 * @param title
	 */
	public PasswordEvent(String title)
	{
		// password stays null and remember false until a listener fills them.
		this.title = title;
	}
}
