/*
 * Builds a browser preview tab for an HTML editor that shows the edited file as served from a
 * cloud site's domain. getAddOnTabs looks for a running site of the cloud user whose local project
 * holds the file and builds the page for that site's first domain not named with a "private"
 * prefix. getCloudPage does the same for one given site without checking that it is running. Both
 * return null when there is no workspace file, no matching site or no usable domain, and getPage
 * builds the URL and creates the page.
 */
package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.editor.html.MultiPageHTMLEditor;
import com.talralin.ide.editor.html.preview.IBrowserTabAdder;
import com.talralin.ide.editor.html.preview.IPreviewConfigurationPage;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;

public class CloudTabAdder implements IBrowserTabAdder
{

	public IPreviewConfigurationPage[] getAddOnTabs(MultiPageHTMLEditor editor, Composite container)
	{
		IFile file = getFile(editor);

		if (file != null)
		{
			IProject project = file.getProject();

			if (project != null)
			{
				for (StudioSite site : ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems()))
				{
					if (site.isRunning() && project.equals(site.getProject().getLocalProject()))
					{
						for (Domain domain : site.getDomains().getItems())
						{
							// Domains whose names start with "private" are skipped, and the first
							// other domain ends the search, so at most one tab is returned.
							if (!domain.getName().startsWith("private"))
							{
								CloudTabPage page = CloudTabAdder.getPage(editor, domain, file, container);

								if (page != null)
								{
									return new IPreviewConfigurationPage[] { page };
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * @param targetEditor
	 * @return the file edited by the editor, or null
	 */
	private static IFile getFile(IEditorPart targetEditor)
	{
		if (targetEditor == null)
		{
			return null;
		}
		// Editors whose input is not a workspace file give null, so no cloud tab is offered for
		// them.
		if (targetEditor.getEditorInput() instanceof IFileEditorInput)
		{
			return ((IFileEditorInput) targetEditor.getEditorInput()).getFile();
		}

		return null;
	}

	/**
	 * @param editor
	 * @param domain
	 * @param file
	 * @param composite
	 * @return a preview page showing the file on the given domain
	 */
	private static CloudTabPage getPage(MultiPageHTMLEditor editor, Domain domain, IFile file, Composite composite)
	{
		CloudTabPage page = new CloudTabPage(editor);
		// Tells the preview page to treat its value as a fixed absolute URL.
		page.setType("com.talralin.ide.editor.html.preview.APPENDED_ABSOLUTE_BASED_TYPE");

		String projectBasedURL = "http://" + domain.getName(); //$NON-NLS-1$	

		if (!projectBasedURL.endsWith("/")) { //$NON-NLS-1$
			projectBasedURL = projectBasedURL + "/"; //$NON-NLS-1$
		}
		projectBasedURL += file.getProjectRelativePath();

		page.setValue(projectBasedURL);

		// The URL must be set before the control is created, and settings are saved before the
		// browser area is shown.
		page.createControl(composite);

		page.saveBrowserSettings();
		page.showBrowserArea();

		return page;
	}

	public static CloudTabPage getCloudPage(MultiPageHTMLEditor editor, Composite composite, StudioSite site)
	{
		IFile file = getFile(editor);

		if (file != null)
		{
			IProject project = file.getProject();

			// The site is dereferenced here, so it must be non-null.
			if (project != null && project.equals(site.getProject().getLocalProject()))
			{
				for (Domain domain : site.getDomains().getItems())
				{
					if (!domain.getName().startsWith("private"))
					{
						return CloudTabAdder.getPage(editor, domain, file, composite);
					}
				}
			}
		}

		return null;
	}
}
