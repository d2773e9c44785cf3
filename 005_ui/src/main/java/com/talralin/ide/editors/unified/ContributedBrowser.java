package com.talralin.ide.editors.unified;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A browser contributed through the extension point com.talralin.ide.editors.browser: SWT's
 * Browser.
 */
public class ContributedBrowser
{
	private Browser browser;

	/**
	 * Creates the browser's control.
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent)
	{
		browser = new Browser(parent, SWT.NONE);
		// This layout data takes effect only where the parent uses a GridLayout.
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	/**
	 * @return the browser's control, or null before createControl
	 */
	public Control getControl()
	{
		return browser;
	}

	/**
	 * @param url
	 *            the page to show
	 */
	public void setURL(String url)
	{
		// setURL, the listener methods and dispose all need createControl to have run first.
		browser.setUrl(url);
	}

	/**
	 * @param listener
	 */
	public void addProgressListener(ProgressListener listener)
	{
		browser.addProgressListener(listener);
	}

	/**
	 * @param listener
	 *            ignored once the browser is disposed
	 */
	public void removeProgressListener(ProgressListener listener)
	{
		// Unlike the other methods, this one may be called after dispose.
		if (!browser.isDisposed())
		{
			browser.removeProgressListener(listener);
		}
	}

	/**
	 * Disposes the browser's control.
	 */
	public void dispose()
	{
		browser.dispose();
	}
}
