package com.talralin.ide.syncing;

import com.talralin.ide.core.licensing.ClientKey;
import com.talralin.ide.core.licensing.ClientKeyService;
import com.talralin.ide.professional.licensing.LicensingUtilities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SyncingPluginPro extends AbstractUIPlugin
{

    // The shared instance
    private static SyncingPluginPro plugin;

    /**
     * The constructor
     */
    public SyncingPluginPro()
    {
        // The framework creates one activator per bundle, so the last constructed instance becomes
        // the shared one that getDefault returns.
        plugin = this;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception
    {
        // The base class must finish starting before the licence check, so the bundle is fully
        // initialised before anything is rejected.
        super.start(context);

        ClientKey key = LicensingUtilities.getActivationKey();
        if (key != null && !key.isValid() || key.isTrial() && key.isExpired())
        {
            // Throwing from start makes the OSGi framework fail this bundle's activation, so none
            // of its classes can be used unlicensed.
            throw new IllegalStateException("Talralin Studio Professional is not licensed"); //$NON-NLS-1$
        }
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
        // Cleared after stopping, so getDefault returns null once the bundle is stopped.
        plugin = null;
    }

    /**
     * @return The activation key.
     */
    public static ClientKey getActivationKey()
    {
    	return ClientKeyService.getClientKey();
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static SyncingPluginPro getDefault()
    {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        // This must match the bundle's symbolic name, because images are looked up by bundle ID.
        return imageDescriptorFromPlugin("com.talralin.ide.syncing.professional", path); //$NON-NLS-1$
    }
}
