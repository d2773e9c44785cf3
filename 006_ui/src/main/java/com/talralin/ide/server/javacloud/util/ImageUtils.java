package com.talralin.ide.server.javacloud.util;

import com.talralin.ide.core.ui.SWTUtils;

import org.eclipse.swt.graphics.Image;

/**
 * Icons of the plug-in, loaded from the classpath beside this class.
 */
public final class ImageUtils
{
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
	public static Image getIcon(String name)
	{
		// The lookup is made against ImageUtils.class, so a name is found relative to this class,
		// not to its caller.
		return SWTUtils.getImage(ImageUtils.class, name);
	}
}
