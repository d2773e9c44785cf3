package com.talralin.ide.server.javacloud.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Shared SWT resources.
 */
public final class ResourceUtils
{
	/**
	 * RGB compares by value, so equal components share one Color. The map is guarded by getColor's
	 * lock.
	 */
	private static final Map<RGB, Color> COLORS = new HashMap<RGB, Color>();

	private ResourceUtils()
	{
	}

	/**
	 * Returns the color for the given value, made once per value.
	 * 
	 * @param r
	 * @param g
	 * @param b
	 * @return the color
	 */
	public static synchronized Color getColor(int r, int g, int b)
	{
		RGB rgb = new RGB(r, g, b);
		Color color = COLORS.get(rgb);
		if (color == null)
		{
			// Made on the default display and shared by every caller, so a caller must not dispose
			// it.
			color = new Color(Display.getDefault(), rgb);
			COLORS.put(rgb, color);
		}
		return color;
	}
}
