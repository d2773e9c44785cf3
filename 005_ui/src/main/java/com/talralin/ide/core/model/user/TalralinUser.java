package com.talralin.ide.core.model.user;

/**
 * Holds the user signed in to the hosting service.
 */
public final class TalralinUser
{
	/**
	 * Starts as a user with null name and password, so callers get a user with no credentials, not
	 * null, until someone signs in.
	 */
	private static User	signedInUser	= new User(null, null);

	private TalralinUser()
	{
	}

	/**
	 * @return the signed-in user; a user without credentials while nobody is signed in
	 */
	public static User getSignedInUser()
	{
		return signedInUser;
	}

	/**
	 * @param user
	 *            the user who signed in
	 */
	public static void setSignedInUser(User user)
	{
		signedInUser = user;
	}
}
