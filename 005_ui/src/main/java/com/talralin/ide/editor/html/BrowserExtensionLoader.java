package com.talralin.ide.editor.html;

import com.talralin.ide.editors.unified.ContributedBrowser;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Reads the browsers contributed through the extension point com.talralin.ide.editors.browser:
 * elements browser with the attributes class (a ContributedBrowser), name (its label) and,
 * optionally, icon (an image path on the classpath).
 */
public final class BrowserExtensionLoader
{
	/**
	 * Contributions are read again from the registry on every call and never cached, so plug-ins
	 * added or removed at run time are seen.
	 */
	private static final String BROWSER_EXTENSION_POINT = "com.talralin.ide.editors.browser"; //$NON-NLS-1$

	private BrowserExtensionLoader()
	{
	}

	/**
	 * @return the labels of the contributed browsers, in the registry's order
	 */
	public static List<String> getAllBrowserLabels()
	{
		List<String> labels = new ArrayList<String>();
		for (IConfigurationElement element : getBrowserElements())
		{
			String label = getBrowserLabel(element);
			// An element counts only with both a class and a name; an element lacking either gives
			// no label.
			if (element.getAttribute("class") != null && label != null) //$NON-NLS-1$
			{
				labels.add(label);
			}
		}
		return labels;
	}

	/**
	 * @param element
	 *            a browser element of the extension point
	 * @return the browser's label
	 */
	public static String getBrowserLabel(IConfigurationElement element)
	{
		return element.getAttribute("name"); //$NON-NLS-1$
	}

	/**
	 * @param label
	 * @return the icon of the browser with that label, or null where it has none
	 */
	public static Image getBrowserImage(String label)
	{
		for (IConfigurationElement element : getBrowserElements())
		{
			String icon = element.getAttribute("icon"); //$NON-NLS-1$
			// The label must not be null. The first element with this label and an icon wins;
			// later elements with the same label are not looked at.
			if (label.equals(getBrowserLabel(element)) && icon != null)
			{
				return HTMLPlugin.getImage(icon);
			}
		}
		return null;
	}

	/**
	 * Tells the listener how to decorate the tab of a browser that has shown a page: an event whose
	 * data is the browser's icon and whose text is its label. Browsers without an icon get no
	 * decoration.
	 * 
	 * @param browser
	 * @param listener
	 */
	public static void getDecorator(ContributedBrowser browser, Listener listener)
	{
		if (browser == null)
		{
			return;
		}
		for (IConfigurationElement element : getBrowserElements())
		{
			String label = getBrowserLabel(element);
			// Matches on the browser's exact runtime class name, so a subclass matches only an
			// element naming that subclass.
			if (browser.getClass().getName().equals(element.getAttribute("class")) && label != null) //$NON-NLS-1$
			{
				// The icon is looked up again by label, so where labels repeat it may come from
				// another element with that label.
				Image image = getBrowserImage(label);
				if (image != null)
				{
					Event event = new Event();
					// Keeps only the low 32 bits of the clock, so the value can be negative and is
					// no full timestamp.
					event.time = (int) System.currentTimeMillis();
					event.data = image;
					event.text = label;
					listener.handleEvent(event);
				}
				// Only the first matching element is used, whether or not it gave an icon.
				return;
			}
		}
	}

	private static IConfigurationElement[] getBrowserElements()
	{
		return Platform.getExtensionRegistry().getConfigurationElementsFor(BROWSER_EXTENSION_POINT);
	}
}
