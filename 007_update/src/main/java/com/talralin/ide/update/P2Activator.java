package com.talralin.ide.update;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class P2Activator extends Plugin {

	/**
	 * The plug-in identifier (value <code>"com.talralin.ide.update.eclipse34"</code>).
	 */
	public static final String PLUGIN_ID = "com.talralin.ide.update.eclipse34"; //$NON-NLS-1$

	// The shared instance.
	private static P2Activator plugin;

	private static BundleContext context;

	/**
	 * The constructor.
	 */
	public P2Activator() {
	}

	/**
	 * This method is called upon plug-in activation.
	 * 
	 * @param context the plug-in context
	 * @throws Exception if plug-in can not be activated for some reason
	 * @see Plugin#start(BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set only after super.start returns; if it throws, both statics stay null.
		plugin = this;
		P2Activator.context = context;
	}

	/**
	 * This method is called when the plug-in is stopped
	 * 
	 * @param context the plug-in context
	 * @throws Exception if the plug-in can not be deactivated for some reason
	 * @see Plugin#stop(BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception {
		// The statics are cleared before super.stop, so getDefault and getContext return null once
		// shutdown begins rather than handing out a stopping bundle.
		plugin = null;
		P2Activator.context = null;
		super.stop(context);
	}

	/**
	 * getDefault
	 * 
	 * @return the plug-in
	 */
	public static P2Activator getDefault() {
		return plugin;
	}

	/**
	 * getContext
	 * 
	 * @return the context
	 */
	public static BundleContext getContext() {
		// Null before start and after stop, so callers must check.
		return context;
	}

}
