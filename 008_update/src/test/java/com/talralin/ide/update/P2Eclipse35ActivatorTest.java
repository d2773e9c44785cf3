/*
 * Checks that P2Eclipse35Activator, once started through HostKit, exposes itself and a bundle
 * context whose bundle is named PLUGIN_ID and is the plugin's own bundle.
 */
package com.talralin.ide.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

import com.talralin.host.HostKit;

class P2Eclipse35ActivatorTest
{
	@Test
	void holdsPluginAndContextOnlyWhileStarted()
	{
		P2Eclipse35Activator plugin = new P2Eclipse35Activator();
		HostKit.startPlugin(P2Eclipse35Activator.PLUGIN_ID, plugin);
		assertSame(plugin, P2Eclipse35Activator.getDefault());
		BundleContext context = P2Eclipse35Activator.getContext();
		assertEquals(P2Eclipse35Activator.PLUGIN_ID, context.getBundle().getSymbolicName());
		assertSame(context.getBundle(), plugin.getBundle());
		// After the stop, both the static default instance and the context read null.
		HostKit.stopPlugin(plugin);
		assertNull(P2Eclipse35Activator.getDefault());
		assertNull(P2Eclipse35Activator.getContext());
	}
}
