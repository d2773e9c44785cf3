package com.talralin.ide.professional.licensing;

import com.talralin.ide.core.licensing.ClientKey;
import com.talralin.ide.core.licensing.ClientKeyService;

/**
 * Licence helpers of the professional plug-ins.
 */
public final class LicensingUtilities
{
	private LicensingUtilities()
	{
	}

	/**
	 * @return the activation key the key service gives
	 */
	public static ClientKey getActivationKey()
	{
		// Passes straight through to the key service; nothing is cached here.
		return ClientKeyService.getClientKey();
	}
}
