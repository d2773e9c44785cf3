package com.talralin.ide.server.javacloud.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * Icons of the plug-in, loaded from the classpath beside this class.
 */
public final class ImageUtils
{
	private static final Map<String, Image> ICONS = new HashMap<String, Image>();

	private ImageUtils()
	{
	}

	/**
	 * Loads an icon once per name.
	 * 
	 * @param name
	 *            the icon's file name
	 * @return the icon, or null where none is found
	 */
	public static synchronized Image getIcon(String name)
	{
		Image image = ICONS.get(name);
		if (image == null)
		{
			image = ImageDescriptor.createFromFile(ImageUtils.class, name).createImage(false);
			ICONS.put(name, image);
		}
		return image;
	}
}
