/*
 * Checks that starting P2Activator through HostKit sets its static default instance and bundle
 * context, with the context belonging to the bundle named PLUGIN_ID. It also checks that stopping
 * clears both to null.
 */
package com.talralin.ide.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;

import com.talralin.host.HostKit;

class P2ActivatorTest
{
	@Test
	void holdsPluginAndContextOnlyWhileStarted()
	{
		P2Activator plugin = new P2Activator();
		HostKit.startPlugin(P2Activator.PLUGIN_ID, plugin);
		assertSame(plugin, P2Activator.getDefault());
		BundleContext context = P2Activator.getContext();
		assertEquals(P2Activator.PLUGIN_ID, context.getBundle().getSymbolicName());
		assertSame(context.getBundle(), plugin.getBundle());
		HostKit.stopPlugin(plugin);
		assertNull(P2Activator.getDefault());
		assertNull(P2Activator.getContext());
	}
}
