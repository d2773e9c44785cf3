package com.talralin.ide.server.cloud.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Opens the real dialog without blocking and sends it a paint event. This is how the test checks
 * that painting leaves the graphics context alone.
 */
class ThemedAccountManagerDialogTest
{
	@Test
	void paintingTheTitleStripLeavesThePaintGraphicsToTheToolkit()
	{
		Shell parent = new Shell(Display.getDefault());
		ThemedAccountManagerDialog dialog = new ThemedAccountManagerDialog(parent);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try
		{
			// the root composite holds the title strip the dialog paints; as the toolkit does, the
			// paint event's graphics context is disposed by whoever made it, after every listener
			Composite root = (Composite) dialog.getShell().getChildren()[0];
			Event paint = new Event();
			paint.gc = new GC(root);
			root.notifyListeners(SWT.Paint, paint);
			// The paint listener must not dispose a context it did not create; the context stays
			// usable for the listeners after it.
			assertFalse(paint.gc.isDisposed());
			paint.gc.dispose();
		}
		finally
		{
			// The dialog is closed before its parent shell is disposed.
			dialog.close();
			parent.dispose();
		}
	}
}
