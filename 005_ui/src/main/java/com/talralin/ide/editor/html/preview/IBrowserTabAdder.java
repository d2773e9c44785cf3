package com.talralin.ide.editor.html.preview;

import com.talralin.ide.editor.html.MultiPageHTMLEditor;

import org.eclipse.swt.widgets.Composite;

/**
 * Adds preview tabs to the HTML editor; contributed through the extension point
 * com.talralin.ide.editor.html.browserTabAdders.
 */
public interface IBrowserTabAdder
{
	/**
	 * @param editor
	 *            the editor the tabs are for
	 * @param container
	 *            the editor's tab folder, the parent of the pages' controls
	 * @return the pages to add as tabs, or null for none
	 */
	IPreviewConfigurationPage[] getAddOnTabs(MultiPageHTMLEditor editor, Composite container);
}
