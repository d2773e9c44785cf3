package com.talralin.ide.core.ui.widgets;

/**
 * A widget that can be enabled and disabled.
 */
public interface IEnableWidget
{
	/**
	 * @param enabled
	 */
	void setEnabled(boolean enabled);
}
