/*
 * Declares what a canvas widget provides: three colours for the initial, minimum and maximum
 * window, creation from a DescriptorModel with a parent and an InitialWindowWidget, plus redraw
 * and enabling.
 */
package com.talralin.ide.professional.air.widgets;

import com.talralin.ide.professional.air.DescriptorModel;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public interface ICanvasWidget
{
	Color getInitialWindowColor();
	Color getMinimumWindowColor();
	Color getMaximumWindowColor();
	
	void createControl(DescriptorModel model, Composite parent, InitialWindowWidget initialWindow);
	
	void redraw();
	
	void setWidgetEnabled(boolean enabled);
}
