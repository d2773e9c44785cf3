package com.talralin.ide.editor.html;

import com.talralin.ide.editor.html.preview.IBrowserTabAdder;
import com.talralin.ide.editor.html.preview.IPreviewConfigurationPage;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * The HTML editor: a source page, then the preview tabs that each IBrowserTabAdder contributed
 * through the extension point com.talralin.ide.editor.html.browserTabAdders returns.
 */
public class MultiPageHTMLEditor extends EditorPart
{
	private static final String TAB_ADDERS = "com.talralin.ide.editor.html.browserTabAdders"; //$NON-NLS-1$

	private CTabFolder container;

	private List<IPreviewConfigurationPage> previews = new ArrayList<IPreviewConfigurationPage>();

	/**
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		// Outside a workbench (examples, tests) the editor has no site.
		if (site != null)
		{
			setSite(site);
		}
		setInput(input);
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent)
	{
		// The tabs sit below the pages.
		container = new CTabFolder(parent, SWT.BOTTOM | SWT.FLAT);

		// Read-only, which is why doSave and isDirty have nothing to do.
		Text source = new Text(container, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		// The text is read once, when the control is made.
		source.setText(readSource());
		// Made first, so the source tab is index 0, the tab selected at the end.
		CTabItem sourceItem = new CTabItem(container, SWT.NONE);
		sourceItem.setText("Source"); //$NON-NLS-1$
		sourceItem.setControl(source);

		// Adders run in registry order, and their tabs follow the source tab in that order.
		for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor(TAB_ADDERS))
		{
			try
			{
				// Only CoreException is caught: a class that is not an IBrowserTabAdder, or an
				// adder throwing at run time, stops this loop and the adders after it.
				IBrowserTabAdder adder = (IBrowserTabAdder) element.createExecutableExtension("class"); //$NON-NLS-1$
				IPreviewConfigurationPage[] pages = adder.getAddOnTabs(this, container);
				if (pages != null)
				{
					for (IPreviewConfigurationPage page : pages)
					{
						CTabItem item = new CTabItem(container, SWT.NONE);
						// The page's control must already exist with the tab folder as parent, or
						// SWT rejects it; getAddOnTabs gets the folder for that.
						item.setControl(page.getControl());
						item.setText(page.getTitle());
						item.setImage(page.getTabImage());
						// Taken right after the tab is added, so it counts the source tab: the
						// first preview is 1.
						page.setIndex(container.indexOf(item));
						previews.add(page);
					}
				}
			}
			catch (CoreException e)
			{
				// an adder that cannot be made adds no tabs
			}
		}

		container.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The source tab has no page and gives null. Setting a page's own URL again
				// reloads the preview each time its tab is chosen.
				IPreviewConfigurationPage page = getPreviewPage(container.getSelectionIndex());
				if (page != null)
				{
					page.setURL(page.getURL());
				}
			}
		});
		container.setSelection(0);
	}

	private String readSource()
	{
		if (getEditorInput() instanceof IFileEditorInput)
		{
			try (InputStream in = ((IFileEditorInput) getEditorInput()).getFile().getContents())
			{
				// Decoded as UTF-8, whatever charset the file has.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			catch (Exception e)
			{
				// A read failure shows the exception's message in place of the source.
				return e.getMessage();
			}
		}
		// An input that is not a workspace file shows an empty source page.
		return ""; //$NON-NLS-1$
	}

	private IPreviewConfigurationPage getPreviewPage(int index)
	{
		for (IPreviewConfigurationPage page : previews)
		{
			// Pages are found by their control, not by the index they were given.
			if (page.getControl() == container.getItem(index).getControl())
			{
				return page;
			}
		}
		return null;
	}

	private CTabItem findItem(IPreviewConfigurationPage page)
	{
		// A page whose control is on no tab gives null, and the setters below then do nothing.
		for (CTabItem item : container.getItems())
		{
			if (item.getControl() == page.getControl())
			{
				return item;
			}
		}
		return null;
	}

	/**
	 * @param page
	 *            a preview page of this editor
	 * @param image
	 *            the image of its tab
	 */
	public void setTabIcon(IPreviewConfigurationPage page, Image image)
	{
		CTabItem item = findItem(page);
		if (item != null)
		{
			item.setImage(image);
		}
	}

	/**
	 * @param page
	 *            a preview page of this editor
	 * @param text
	 *            the tooltip of its tab
	 */
	public void setTabTooltip(IPreviewConfigurationPage page, String text)
	{
		CTabItem item = findItem(page);
		if (item != null)
		{
			item.setToolTipText(text);
		}
	}

	/**
	 * @param index
	 *            the index of a page's tab
	 * @param text
	 *            the tab's text
	 */
	public void setPreviewPageText(int index, String text)
	{
		// The index counts the source tab as 0; an index with no tab makes SWT throw.
		container.getItem(index).setText(text);
	}

	/**
	 * The preview pages keep their own settings; this brings each preview tab's text in step with
	 * its page's title.
	 */
	public void savePreviewsPages()
	{
		for (IPreviewConfigurationPage page : previews)
		{
			CTabItem item = findItem(page);
			if (item != null)
			{
				item.setText(page.getTitle());
			}
		}
	}

	/**
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus()
	{
		container.setFocus();
	}

	/**
	 * The source page is read-only: there is nothing to save.
	 * 
	 * @see org.eclipse.ui.part.EditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor)
	{
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#doSaveAs()
	 */
	public void doSaveAs()
	{
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#isDirty()
	 */
	public boolean isDirty()
	{
		return false;
	}

	/**
	 * @see org.eclipse.ui.part.EditorPart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed()
	{
		return false;
	}
}
