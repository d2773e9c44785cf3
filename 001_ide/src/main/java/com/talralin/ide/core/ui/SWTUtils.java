package com.talralin.ide.core.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * SWT helpers.
 */
public final class SWTUtils
{
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	private SWTUtils()
	{
	}

	/**
	 * Loads an image from the plug-in's classpath, once per plug-in and path.
	 * 
	 * @param plugin
	 *            the plug-in holding the image
	 * @param path
	 *            the image's path in the plug-in
	 * @return the image, or null where none is found
	 */
	public static synchronized Image getImage(Plugin plugin, String path)
	{
		String key = plugin.getClass().getName() + path;
		Image image = IMAGES.get(key);
		if (image == null)
		{
			image = ImageDescriptor.createFromFile(plugin.getClass(), path).createImage(false);
			IMAGES.put(key, image);
		}
		return image;
	}
}
