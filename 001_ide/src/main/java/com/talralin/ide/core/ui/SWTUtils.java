package com.talralin.ide.core.ui;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * SWT helpers.
 */
public final class SWTUtils
{
	/**
	 * Keyed by class name plus path. Nothing here disposes the images, so they live as long as
	 * this class.
	 */
	private static final Map<String, Image> IMAGES = new HashMap<String, Image>();

	/**
	 * Background of a required field left empty.
	 */
	public static final Color REQUIRED_COLOR = new Color(255, 220, 220);

	private SWTUtils()
	{
	}

	/**
	 * Loads an image from the plug-in's classpath, once per plug-in and path.
	 * 
	 * @param plugin
	 *            the plug-in holding the image
	 * @param path
	 *            the image's path in the plug-in
	 * @return the image, or null where none is found
	 */
	public static Image getImage(Plugin plugin, String path)
	{
		return getImage(plugin.getClass(), path);
	}

	/**
	 * Loads an image from the classpath beside a class, once per class and path.
	 * 
	 * @param owner
	 *            the class the path is relative to
	 * @param path
	 *            the image's path
	 * @return the image, or null where none is found
	 */
	public static synchronized Image getImage(Class<?> owner, String path)
	{
		// Synchronized because the plain HashMap is shared by all callers, whatever thread they
		// are on.
		String key = owner.getName() + path;
		Image image = IMAGES.get(key);
		// createImage(false) gives null, not a placeholder, when the file is missing. A stored
		// null reads back as absent, so the load is retried on every call.
		if (image == null)
		{
			image = ImageDescriptor.createFromFile(owner, path).createImage(false);
			IMAGES.put(key, image);
		}
		return image;
	}

	/**
	 * Packs the shell and centers it over its parent, or over the parent's monitor while the parent
	 * is not shown.
	 * 
	 * @param shell
	 * @param parent
	 */
	public static void centerAndPack(Shell shell, Shell parent)
	{
		// Packing first makes the centering use the shell's final size.
		shell.pack();
		// A hidden parent's bounds are not used; the monitor's client area is used instead.
		Rectangle p = parent.isVisible() ? parent.getBounds() : parent.getMonitor().getClientArea();
		Rectangle s = shell.getBounds();
		// Example: a parent at x 100, width 800, and a shell of width 400 give x 300. A shell
		// wider than its parent gets a smaller x than the parent's.
		shell.setLocation(p.x + (p.width - s.width) / 2, p.y + (p.height - s.height) / 2);
	}

	/**
	 * Tests that a required text field holds a value; an empty one is marked with REQUIRED_COLOR.
	 * 
	 * @param text
	 * @return true when the field is not blank
	 */
	public static boolean testWidgetValue(Text text)
	{
		// Whitespace alone counts as empty.
		boolean filled = text.getText().trim().length() > 0;
		// Setting null restores the platform's default background.
		text.setBackground(filled ? null : REQUIRED_COLOR);
		return filled;
	}

	/**
	 * Tests that a port field holds a number; any other value is marked with REQUIRED_COLOR.
	 * 
	 * @param text
	 * @return true when the field holds one to five digits
	 */
	public static boolean testPortValue(Text text)
	{
		// Only the form is checked: "0" and "99999" both pass.
		boolean valid = text.getText().trim().matches("[0-9]{1,5}"); //$NON-NLS-1$
		text.setBackground(valid ? null : REQUIRED_COLOR);
		return valid;
	}

	/**
	 * Puts the default value into the field when it is empty.
	 * 
	 * @param text
	 * @param defaultValue
	 */
	public static void setFieldWithDefaultValue(Text text, String defaultValue)
	{
		// Only an exactly empty field is filled; whitespace is left as it is.
		if (text.getText().length() == 0)
		{
			text.setText(defaultValue);
		}
	}

	/**
	 * Sets the field's text, leaving it as it is when the value is null.
	 * 
	 * @param text
	 * @param value
	 */
	public static void setTextWidgetValue(Text text, String value)
	{
		if (value != null)
		{
			text.setText(value);
		}
	}

	/**
	 * Masks the field's text.
	 * 
	 * @param text
	 */
	public static void setTextAsPassword(Text text)
	{
		// The echo character hides the text on screen only; getText still returns what was typed.
		text.setEchoChar('*');
	}

	/**
	 * Lets a checkbox enable or disable a field whenever the checkbox is clicked.
	 * 
	 * @param button
	 *            the checkbox
	 * @param field
	 *            the field it governs
	 * @param reverse
	 *            true: checking enables the field; false: checking disables it
	 */
	public static void linkButtonAndField(final Button button, final Control field, final boolean reverse)
	{
		button.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Runs only on a click, so the field's initial state is not set here.
				field.setEnabled(button.getSelection() == reverse);
			}
		});
	}
}
