package com.talralin.ide.core.licensing;

/**
 * Stands in for the licence server: no licence key exists here, so the service always refuses and never yields a
 * valid key.
 */
public final class ClientKeyService
{
	private ClientKeyService()
	{
	}

	/**
	 * @return the refused key: not valid
	 */
	public static ClientKey getClientKey()
	{
		// Every flag is false: not valid, not a trial, not expired.
		return new ClientKey(false, false, false);
	}
}
