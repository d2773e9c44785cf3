package com.talralin.ide.server.cloud.services.model;

/**
 * A domain name of a site.
 */
public class Domain
{
	private String	name;

	/**
	 * @param name
	 */
	public Domain(String name)
	{
		// The name is kept as given, with no check.
		this.name = name;
	}

	/**
	 * @return the domain name
	 */
	public String getName()
	{
		return name;
	}
}
