package com.talralin.examples;

import com.talralin.host.HostKit;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.ui.ToggleDevProdAction;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;

/**
 * The dev/prod site-manager toggle. Starts the workspace plug-in through the host kit, then calls
 * init, selectionChanged and run twice on an action labelled as in plugin.xml, printing the label,
 * the tooltip and the service URL that ProviderService.getProvider() uses after each call.
 */
public class ToggleDevProdExample
{
	public static void main(String[] args)
	{
		// Both URLs are set before ProviderService is first used, so each printed URL shows which
		// one is in use.
		System.setProperty(ProviderService.PRODUCTION_URL, "http://prod.example.test"); //$NON-NLS-1$
		System.setProperty(ProviderService.DEVELOPMENT_URL, "http://dev.example.test"); //$NON-NLS-1$
		// The workspace plug-in is started before the action is created.
		HostKit.startPlugin(ResourcesPlugin.PI_RESOURCES, new ResourcesPlugin());
		ToggleDevProdAction toggle = new ToggleDevProdAction();
		// Action is abstract, hence the empty subclass; the label is the one from plugin.xml.
		IAction action = new Action("Production") //$NON-NLS-1$
		{
		};
		// init gets no window.
		toggle.init(null);
		print("init", action); //$NON-NLS-1$
		toggle.selectionChanged(action, null);
		print("selectionChanged", action); //$NON-NLS-1$
		// run is called twice, so the state after each call is printed.
		toggle.run(action);
		print("run", action); //$NON-NLS-1$
		toggle.run(action);
		print("run", action); //$NON-NLS-1$
		HostKit.stop();
	}

	private static void print(String call, IAction action)
	{
		System.out.println(call + ": " + action.getText() + " (" + action.getToolTipText() + "), service " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ ProviderService.getProvider().getBaseUrl());
	}
}
