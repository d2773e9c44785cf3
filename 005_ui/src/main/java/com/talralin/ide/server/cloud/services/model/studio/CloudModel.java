package com.talralin.ide.server.cloud.services.model.studio;

/**
 * The cloud model: the signed-in user and the user's sites.
 */
public final class CloudModel
{
	/**
	 * Made eagerly, one per class loader.
	 */
	private static final CloudModel	MODEL	= new CloudModel();

	/**
	 * Never replaced, only updated, so a reference to it stays current.
	 */
	private StudioUser				user	= new StudioUser();

	private CloudModel()
	{
	}

	/**
	 * @return the model
	 */
	public static CloudModel getModel()
	{
		return MODEL;
	}

	/**
	 * @return the model's user, without credentials until an account is looked up
	 */
	public StudioUser getUser()
	{
		return user;
	}
}
