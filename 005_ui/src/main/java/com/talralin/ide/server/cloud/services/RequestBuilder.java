package com.talralin.ide.server.cloud.services;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds the requests of one account: each request carries the account's credentials.
 */
public class RequestBuilder
{
	private String	username;

	private String	password;

	/**
	 * @param username
	 * @param password
	 */
	public RequestBuilder(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	/**
	 * Adds the account's credentials to a request.
	 * 
	 * @param connection
	 */
	public void build(HttpURLConnection connection)
	{
		// Basic scheme: "user:password" as UTF-8, then Base64; "a:b" gives YTpi. A colon inside
		// the user name cannot be told apart from the separator.
		String credentials = username + ":" + password; //$NON-NLS-1$
		connection.setRequestProperty("Authorization", "Basic " //$NON-NLS-1$ //$NON-NLS-2$
				+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
	}
}
