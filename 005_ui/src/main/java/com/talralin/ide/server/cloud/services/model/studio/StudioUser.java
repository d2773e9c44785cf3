package com.talralin.ide.server.cloud.services.model.studio;

import com.talralin.ide.core.model.IModelListener;
import com.talralin.ide.core.model.IModifiableObject;
import com.talralin.ide.core.model.user.User;
import com.talralin.ide.server.cloud.services.model.Sites;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user of the cloud model and the sites of the user's account.
 */
public class StudioUser extends User implements IModifiableObject
{
	/**
	 * Copy-on-write lets a listener add or remove listeners while update() loops over them, with
	 * no ConcurrentModificationException; the loop sees the list as it was when it began.
	 */
	private List<IModelListener>	listeners	= new CopyOnWriteArrayList<IModelListener>();

	/**
	 * Starts with an empty StudioSite array, so getSites() is never null before the first update.
	 */
	private Sites					sites		= new Sites(new StudioSite[0]);

	/**
	 * A user without credentials or sites
	 */
	public StudioUser()
	{
		super(null, null);
	}

	/**
	 * @return the sites; getItems() is a StudioSite[]
	 */
	public Sites getSites()
	{
		return sites;
	}

	/**
	 * Sets the account and its sites, and tells the listeners.
	 * 
	 * @param username
	 * @param password
	 * @param sites
	 */
	public void update(String username, String password, StudioSite[] sites)
	{
		this.username = username;
		this.password = password;
		// This is a new Sites object, so callers still holding the old one keep seeing the old
		// sites.
		this.sites = new Sites(sites);
		// Listeners are told only after all three fields are set, so they always read the new
		// account and sites together.
		for (IModelListener listener : listeners)
		{
			listener.modelChanged(this);
		}
	}

	public void addListener(IModelListener listener)
	{
		listeners.add(listener);
	}

	public void removeListener(IModelListener listener)
	{
		listeners.remove(listener);
	}
}
