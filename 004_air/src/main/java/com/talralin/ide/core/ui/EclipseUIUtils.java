package com.talralin.ide.core.ui;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Eclipse UI helpers.
 */
public final class EclipseUIUtils
{
	private EclipseUIUtils()
	{
	}

	/**
	 * Creates a label provider for workspace resources: the resource's name, with a folder image
	 * for projects and folders and a file image for files. The images are freed with the provider.
	 * 
	 * @return the label provider
	 */
	public static ILabelProvider createWorkbenchLabelProvider()
	{
		return new LabelProvider()
		{
			// Created lazily on first request and then reused; each provider owns its own pair and
			// frees it in dispose.
			private Image folder;
			private Image file;

			public String getText(Object element)
			{
				return (element instanceof IResource) ? ((IResource) element).getName() : super.getText(element);
			}

			public Image getImage(Object element)
			{
				// Containers are also resources, so IContainer must be checked before IResource.
				if (element instanceof IContainer)
				{
					if (folder == null)
					{
						folder = ImageDescriptor.createFromFile(EclipseUIUtils.class, "folder.gif").createImage();
					}
					return folder;
				}
				if (element instanceof IResource)
				{
					if (file == null)
					{
						file = ImageDescriptor.createFromFile(EclipseUIUtils.class, "file.gif").createImage();
					}
					return file;
				}
				// Non-resources get no image, and their text falls back to LabelProvider's
				// default.
				return null;
			}

			public void dispose()
			{
				if (folder != null)
				{
					folder.dispose();
				}
				if (file != null)
				{
					file.dispose();
				}
				super.dispose();
			}
		};
	}
}
