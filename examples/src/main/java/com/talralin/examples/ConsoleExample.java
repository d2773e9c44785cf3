/*
 * Lays out a three-column grid of history combo, command field and Run button. A plain list,
 * items, mirrors every entry added to the combo, in the same order, so the combo's selection index
 * can be mapped back to the command text. Arguments seed both before the window opens.
 */
package com.talralin.examples;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.talralin.host.HostKit;
import com.talralin.ide.framework.jaxer.views.console.ProxyComboControl;

/**
 * 003_console: the Jaxer console's command-history combo. Type a command and press Run to add it
 * to the history; picking a command from the combo prints it. Stays open until the window is
 * closed.
 */
public class ConsoleExample
{
	public static void main(String[] args)
	{
		HostKit.start();
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Jaxer console history");
		shell.setLayout(new GridLayout(3, false));
		final ProxyComboControl history = new ProxyComboControl(shell);
		final List<String> items = new ArrayList<String>();
		// The combo's control is the shell's first child because ProxyComboControl was created
		// before the text and button; it gets a fixed 220 px width.
		shell.getChildren()[0].setLayoutData(new GridData(220, SWT.DEFAULT));
		final Text command = new Text(shell, SWT.BORDER);
		command.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		Button run = new Button(shell, SWT.PUSH);
		run.setText("Run");
		run.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Empty input is ignored; a repeated command is added again, not merged.
				if (command.getText().length() > 0)
				{
					history.add(command.getText());
					// Kept in step with history.add so both hold the same entries at the same
					// indices.
					items.add(command.getText());
					System.out.println("added to history: " + command.getText());
					command.setText("");
				}
			}
		});
		history.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// The printed text relies on items matching the combo entry for entry, which every
				// add and setItems call here maintains.
				int i = history.getSelectionIndex();
				System.out.println("selected from history: " + i + " " + items.get(i));
			}
		});
		if (args.length > 0)
		{
			// Runs before any command is added, so replacing the combo's items and appending to
			// the empty list keeps both aligned.
			history.setItems(args);
			items.addAll(Arrays.asList(args));
			System.out.println("history items: " + args.length);
		}
		shell.setSize(520, 80);
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
		HostKit.stop();
	}
}
