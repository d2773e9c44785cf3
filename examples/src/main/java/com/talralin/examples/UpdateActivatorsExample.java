/*
 * Starts the host kit, starts both update activators, each under a bundle of its own, and prints
 * what their static accessors return; then stops the two activators in reverse order, prints again
 * and stops the host.
 */
package com.talralin.examples;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.talralin.host.HostKit;
import com.talralin.ide.update.P2Activator;
import com.talralin.ide.update.P2Eclipse35Activator;

/**
 * 007_update, 008_update: starts and stops both update plug-in activators, each on the context of
 * its own bundle, and prints what getDefault() and getContext() return.
 */
public class UpdateActivatorsExample
{
	public static void main(String[] args)
	{
		HostKit.start();
		P2Activator p2 = new P2Activator();
		P2Eclipse35Activator p35 = new P2Eclipse35Activator();
		// startPlugin installs a bundle whose symbolic name is the given ID and starts the
		// activator with that bundle's context.
		HostKit.startPlugin(P2Activator.PLUGIN_ID, p2);
		HostKit.startPlugin(P2Eclipse35Activator.PLUGIN_ID, p35);
		print("started", P2Activator.PLUGIN_ID, P2Activator.getDefault(), P2Activator.getContext());
		print("started", P2Eclipse35Activator.PLUGIN_ID, P2Eclipse35Activator.getDefault(), P2Eclipse35Activator.getContext());
		// stopPlugin stops the activator with its bundle's context, then uninstalls that bundle.
		HostKit.stopPlugin(p35);
		HostKit.stopPlugin(p2);
		print("stopped", P2Activator.PLUGIN_ID, P2Activator.getDefault(), P2Activator.getContext());
		print("stopped", P2Eclipse35Activator.PLUGIN_ID, P2Eclipse35Activator.getDefault(), P2Eclipse35Activator.getContext());
		HostKit.stop();
	}

	private static void print(String state, String id, Plugin plugin, BundleContext context)
	{
		// A null value prints as "null"; otherwise the context shows its bundle's symbolic name,
		// which should equal the plug-in ID.
		System.out.println(state + " " + id + ": getDefault()=" + (plugin == null ? null : plugin.getClass().getSimpleName())
				+ ", getContext()=" + (context == null ? null : "context of bundle " + context.getBundle().getSymbolicName()));
	}
}
