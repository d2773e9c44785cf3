/*
 * Flips a choice between a production and a development site manager and stores it as a boolean
 * preference. init loads the stored choice, selectionChanged shows it on the action, and run swaps
 * the label, then saves the new choice.
 */
package com.talralin.ide.server.cloud.ui;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Toggles between the production and the development site manager
 */
public class ToggleDevProdAction implements IWorkbenchWindowActionDelegate
{
	/**
	 * Preference key; its stored value is true for production and false for development.
	 */
	private static final String	PROPERTY_KEY			= "SiteManagerSelection"; //$NON-NLS-1$
	private static final String	PRODUCTION				= "Production"; //$NON-NLS-1$
	private static final String	DEV						= "Development"; //$NON-NLS-1$
	private static final String	PRODUCTION_TOOLTIP		= "Production site manager is being used"; 	 //$NON-NLS-1$
	private static final String	DEV_TOOLTIP				= "Dev site manager is being used"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public ToggleDevProdAction()
	{
	}

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
	 */
	public void dispose()
	{

	}

	/**
	 * Copy of the stored preference, loaded in init and kept in step by switchLabel.
	 */
	private boolean fUsingProduction;

	/**
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window)
	{
		// A missing preference defaults to true, so a workspace with nothing stored starts on
		// production.
		ResourcesPlugin.getPlugin().getPluginPreferences().setDefault(PROPERTY_KEY, true);
		fUsingProduction = ResourcesPlugin.getPlugin().getPluginPreferences().getBoolean(PROPERTY_KEY);
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action)
	{
		switchLabel(action);
	}

	/**
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
	 *      org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
		updateLabel(action);
	}

	private void switchLabel(IAction action)
	{
		// The action's current text decides the direction, not fUsingProduction; any text other
		// than PRODUCTION, including a label never set by updateLabel, switches to PRODUCTION.
		if (action.getText().equals(PRODUCTION))
		{
			action.setText(DEV);
			action.setToolTipText(DEV_TOOLTIP);
		}
		else
		{
			action.setText(PRODUCTION);
			action.setToolTipText(PRODUCTION_TOOLTIP);
		}
		
		// The flag is taken from the new label, so the label, the field and the stored preference
		// stay in agreement.
		fUsingProduction = action.getText().equals(PRODUCTION);
		ResourcesPlugin.getPlugin().getPluginPreferences().setValue(PROPERTY_KEY, fUsingProduction);
	}

	private void updateLabel(IAction action)
	{
		action.setText(fUsingProduction ? PRODUCTION : DEV);
		action.setToolTipText(fUsingProduction ? PRODUCTION_TOOLTIP : DEV_TOOLTIP);
	}
}
