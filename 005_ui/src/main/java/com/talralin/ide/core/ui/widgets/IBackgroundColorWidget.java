package com.talralin.ide.core.ui.widgets;

import org.eclipse.swt.graphics.Color;

/**
 * A widget whose background color can be set.
 */
public interface IBackgroundColorWidget
{
	/**
	 * @param color
	 */
	void setBackground(Color color);
}
