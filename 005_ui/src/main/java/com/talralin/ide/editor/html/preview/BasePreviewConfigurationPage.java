package com.talralin.ide.editor.html.preview;

import com.talralin.ide.editor.html.MultiPageHTMLEditor;
import com.talralin.ide.editors.unified.ContributedBrowser;

/**
 * What the preview pages share: the editor, the browser showing the preview and the page's
 * settings.
 */
public abstract class BasePreviewConfigurationPage implements IPreviewConfigurationPage
{
	/**
	 * Kept for subclasses; this class does not call it.
	 */
	protected MultiPageHTMLEditor editor;

	protected ContributedBrowser browser;

	protected String browserLabel;

	/**
	 * true once the browser's control is created
	 */
	protected boolean created;

	/**
	 * the page's value: the URL of the preview
	 */
	protected String value;

	/**
	 * Kept apart from value; nothing here derives one from the other.
	 */
	protected String url;

	protected String title;

	/**
	 * the index of the page's tab in the editor
	 */
	protected int index;

	protected String type;

	/**
	 * @param editor
	 */
	public BasePreviewConfigurationPage(MultiPageHTMLEditor editor)
	{
		this.editor = editor;
	}

	/**
	 * @param type
	 *            how the value makes the URL
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @param value
	 */
	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * The editor calls this once, as the tab is added; the index counts the source tab as 0.
	 */
	public void setIndex(int index)
	{
		this.index = index;
	}
}
