package com.talralin.ide.syncing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Drives a blocking SWT dialog from the test thread: the script runs inside the dialog's own event
 * loop once its shell is open.
 */
public final class DialogDriver
{
	/**
	 * Display.getDefault makes the loading thread the UI thread, so tests must use this class from
	 * that thread.
	 */
	public static final Display DISPLAY = Display.getDefault();

	public static final Shell PARENT = new Shell(DISPLAY);

	private DialogDriver()
	{
	}

	/**
	 * Schedules the script on the dialog's shell, opens the dialog and returns what open returned.
	 */
	public static <T> T run(Supplier<T> open, Consumer<Shell> script)
	{
		// Runs once the dialog's event loop spins; by then the dialog is the first shell under
		// PARENT, so dialogs must be parented to PARENT.
		DISPLAY.asyncExec(() -> script.accept(PARENT.getShells()[0]));
		// After 30 s every shell is disposed, which ends a stuck open call.
		DISPLAY.timerExec(30000, DialogDriver::disposeAll); // never hang a test
		try
		{
			return open.get();
		}
		finally
		{
			// Disposes anything the script left open, so the next run finds no stale shells.
			disposeAll();
		}
	}

	private static void disposeAll()
	{
		for (Shell s : PARENT.getShells())
		{
			s.dispose();
		}
	}

	/** The widgets of a type, in the order they were created. */
	public static <T extends Control> List<T> find(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			// Depth-first and parent before children, which follows creation order.
			if (c instanceof Composite)
			{
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	/** The texts of the labels, in the order they were created. */
	public static List<String> labels(Composite parent)
	{
		List<String> texts = new ArrayList<>();
		for (Label l : find(parent, Label.class))
		{
			texts.add(l.getText());
		}
		return texts;
	}

	public static Button button(Composite parent, String text)
	{
		for (Button b : find(parent, Button.class))
		{
			// Exact match, so mnemonic ampersands must be part of the text.
			if (text.equals(b.getText()))
			{
				return b;
			}
		}
		// Null when no button has that text.
		return null;
	}

	/** Sets a check box or radio button as a click would, and notifies its listeners. */
	public static void select(Button b, boolean selected)
	{
		// setSelection raises no event, so the listeners are notified by hand.
		b.setSelection(selected);
		b.notifyListeners(SWT.Selection, null);
	}

	public static void click(Button b)
	{
		b.notifyListeners(SWT.Selection, null);
	}

	/** Clicks a button that opens a MessageDialog; closes it and returns its text. */
	public static String clickForMessage(Button b)
	{
		StringBuilder message = new StringBuilder();
		Runnable closer = new Runnable()
		{
			public void run()
			{
				for (Shell s : DISPLAY.getShells())
				{
					// Message dialogs store themselves as their shell's data.
					if (s.getData() instanceof MessageDialog)
					{
						message.append(String.join("\n", labels(s)).trim());
						((MessageDialog) s.getData()).close();
						return;
					}
				}
				// Polls every 50 ms until the dialog shows; click blocks meanwhile in the dialog's
				// loop.
				DISPLAY.timerExec(50, this);
			}
		};
		DISPLAY.timerExec(50, closer);
		click(b);
		// Cancels a pending poll in case no dialog opened.
		DISPLAY.timerExec(-1, closer);
		return message.toString();
	}
}
