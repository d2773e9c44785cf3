package com.talralin.ide.core.licensing;

/**
 * A licence key as the key service reports it.
 */
public final class ClientKey
{
	private final boolean _valid;
	private final boolean _trial;
	private final boolean _expired;

	/**
	 * Package-private, so only code in this package, such as ClientKeyService, creates keys.
	 */
	ClientKey(boolean valid, boolean trial, boolean expired)
	{
		_valid = valid;
		_trial = trial;
		_expired = expired;
	}

	/**
	 * @return true for a key the licence server accepted
	 */
	public boolean isValid()
	{
		return _valid;
	}

	/**
	 * @return true for a trial key
	 */
	public boolean isTrial()
	{
		return _trial;
	}

	/**
	 * @return true once the key has run out
	 */
	public boolean isExpired()
	{
		return _expired;
	}
}
