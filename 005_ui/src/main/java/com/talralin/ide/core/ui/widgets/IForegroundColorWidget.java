package com.talralin.ide.core.ui.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * A widget whose foreground color can be set.
 */
public interface IForegroundColorWidget
{
	/**
	 * @param color
	 */
	void setForeground(Color color);
}
