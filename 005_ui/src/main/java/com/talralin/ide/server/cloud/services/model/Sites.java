package com.talralin.ide.server.cloud.services.model;

/**
 * The sites of an account.
 */
public class Sites
{
	private Site[]	items;

	/**
	 * @param items
	 */
	public Sites(Site[] items)
	{
		// Kept as given. SiteUtils casts getItems to StudioSite[], which needs the array itself to
		// be of that type.
		this.items = items;
	}

	/**
	 * @return the sites, in the array type they were given in
	 */
	public Site[] getItems()
	{
		return items;
	}
}
