package com.talralin.ide.editor.html;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

/**
 * The HTML editor plug-in's images.
 */
public final class HTMLPlugin
{
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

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
	public static synchronized Image getImage(String path)
	{
		Image image = IMAGES.get(path);
		if (image == null)
		{
			image = ImageDescriptor.createFromFile(HTMLPlugin.class, "/" + path).createImage(false); //$NON-NLS-1$
			IMAGES.put(path, image);
		}
		return image;
	}
}
