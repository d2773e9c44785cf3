package com.talralin.ide.editors.unified;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Shares one Color per RGB.
 */
public final class UnifiedColorManager
{
	private static final UnifiedColorManager INSTANCE = new UnifiedColorManager();

	/**
	 * Guarded by the synchronized getColor. Entries are never removed, so the map grows by one per
	 * distinct RGB.
	 */
	private final Map<RGB, Color> colors = new HashMap<RGB, Color>();

	private UnifiedColorManager()
	{
	}

	/**
	 * getInstance
	 * 
	 * @return the shared color manager
	 */
	public static UnifiedColorManager getInstance()
	{
		return INSTANCE;
	}

	/**
	 * getColor
	 * 
	 * @param rgb
	 * @return the color for rgb, made once
	 */
	public synchronized Color getColor(RGB rgb)
	{
		Color color = colors.get(rgb);
		if (color == null)
		{
			// A device-less color holds no native handle, so it needs no display and no dispose.
			color = new Color(rgb);
			// RGB compares by value, so equal values share one entry.
			colors.put(rgb, color);
		}
		return color;
	}
}
