/*
 * Checks that ToggleDevProdAction switches which site manager URL ProviderService's provider uses,
 * starting at production and alternating on each run, and that the action's text or tooltip
 * follows the switch.
 */
package com.talralin.ide.server.cloud.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talralin.host.HostKit;
import com.talralin.ide.server.cloud.services.ProviderService;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.junit.jupiter.api.Test;

class ToggleDevProdActionTest
{
	@Test
	void eachRunSwitchesTheSiteManagerThatTheProviderUses()
	{
		// Both URLs are set as system properties before the toggle is built, so the provider's
		// base URL can be compared with known values; the finally block clears them again.
		System.setProperty(ProviderService.PRODUCTION_URL, "http://prod.example.test");
		System.setProperty(ProviderService.DEVELOPMENT_URL, "http://dev.example.test");
		HostKit.startPlugin(ResourcesPlugin.PI_RESOURCES, new ResourcesPlugin());
		try
		{
			ToggleDevProdAction toggle = new ToggleDevProdAction();
			Action action = new Action("Production")
			{
			};
			// init and selectionChanged are given null where no window or selection is needed;
			// afterwards the action reads as production before any run.
			toggle.init(null);
			toggle.selectionChanged(action, null);
			assertEquals("Production", action.getText());
			assertEquals("http://prod.example.test", ProviderService.getProvider().getBaseUrl());

			// The first run moves to the dev URL and says so in the tooltip; the second run
			// returns to production.
			toggle.run(action);
			assertEquals("Dev site manager is being used", action.getToolTipText());
			assertEquals("http://dev.example.test", ProviderService.getProvider().getBaseUrl());

			toggle.run(action);
			assertEquals("Production", action.getText());
			assertEquals("http://prod.example.test", ProviderService.getProvider().getBaseUrl());
		}
		finally
		{
			System.clearProperty(ProviderService.PRODUCTION_URL);
			System.clearProperty(ProviderService.DEVELOPMENT_URL);
		}
	}
}
