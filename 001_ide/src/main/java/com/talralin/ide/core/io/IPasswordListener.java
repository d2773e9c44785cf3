package com.talralin.ide.core.io;

/**
 * Asked for a password that was not saved.
 */
public interface IPasswordListener
{
	/**
	 * Fills the event's password and remember fields.
	 * 
	 * @param event
	 */
	void getPassword(PasswordEvent event);
}
