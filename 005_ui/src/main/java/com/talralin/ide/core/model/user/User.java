package com.talralin.ide.core.model.user;

/**
 * A user of the hosting service.
 */
public class User
{
	protected String	username;

	protected String	password;

	/**
	 * @param username
	 * @param password
	 */
	public User(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	/**
	 * @return the user name, or null
	 */
	public String getUsername()
	{
		return username;
	}

	/**
	 * @return the password, or null
	 */
	public String getPassword()
	{
		return password;
	}

	/**
	 * @return true when both user name and password are set
	 */
	public boolean hasCredentials()
	{
		// Empty strings count as unset, the same as null.
		return username != null && username.length() > 0 && password != null && password.length() > 0;
	}
}
