package com.talralin.ide.editor.html.preview;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A preview tab of the HTML editor.
 */
public interface IPreviewConfigurationPage
{
	/**
	 * Creates the page's controls.
	 * 
	 * @param parent
	 *            the editor's tab folder
	 */
	void createControl(Composite parent);

	/**
	 * @return the page's top control, the control of its tab
	 */
	Control getControl();

	/**
	 * @return the text of the page's tab
	 */
	String getTitle();

	/**
	 * @return the image of the page's tab, or null
	 */
	Image getTabImage();

	/**
	 * @param index
	 *            the index of the page's tab in the editor
	 */
	void setIndex(int index);

	/**
	 * @return the URL the page previews
	 */
	String getURL();

	/**
	 * Shows the URL; the editor calls it when the page's tab is selected.
	 * 
	 * @param url
	 */
	void setURL(String url);
}
