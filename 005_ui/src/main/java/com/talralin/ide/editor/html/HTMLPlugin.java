package com.talralin.ide.editor.html;

import com.talralin.ide.core.ui.SWTUtils;

import org.eclipse.swt.graphics.Image;

/**
 * The HTML editor plug-in's images.
 */
public final class HTMLPlugin
{
	private HTMLPlugin()
	{
	}

	/**
	 * Loads an image from the plug-in's classpath, once per path.
	 * 
	 * @param path
	 *            the image's path in the plug-in, e.g. icons/edit.png
	 * @return the image, or null where none is found
	 */
	public static Image getImage(String path)
	{
		// Callers give the path without a leading slash; one is added here.
		return SWTUtils.getImage(HTMLPlugin.class, "/" + path); //$NON-NLS-1$
	}
}
