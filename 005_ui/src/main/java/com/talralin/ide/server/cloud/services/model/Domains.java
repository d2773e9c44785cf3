package com.talralin.ide.server.cloud.services.model;

/**
 * The domains of a site.
 */
public class Domains
{
	private Domain[]	items;

	/**
	 * @param items
	 */
	public Domains(Domain[] items)
	{
		// The array is kept, not copied, so later changes to it show here.
		this.items = items;
	}

	/**
	 * @return the domains
	 */
	public Domain[] getItems()
	{
		return items;
	}
}
