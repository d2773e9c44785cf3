/*
 * Tests ProxyComboControl on a fresh shell per test: that its control is a CCombo which forwards
 * items, selection and enablement, and that its placeholder text is right, by comparing painted
 * pixels against text drawn at the expected spot.
 */
package com.talralin.ide.framework.jaxer.views.console;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.talralin.host.HostKit;

class ProxyComboControlTest
{
	private Display display;

	private Shell shell;

	private ProxyComboControl combo;

	@BeforeEach
	void open()
	{
		HostKit.start();
		display = Display.getDefault();
		shell = new Shell(display);
		combo = new ProxyComboControl(shell);
		// The size matches the 200 by 30 images used below, so painted and expected pixels line
		// up.
		combo.getControl().setSize(200, 30);
	}

	@AfterEach
	void close()
	{
		shell.dispose();
	}

	@Test
	void historyComboOnLinuxIsACCombo()
	{
		assertInstanceOf(CCombo.class, combo.getControl());
		List<Integer> picked = new ArrayList<Integer>();
		combo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				picked.add(combo.getSelectionIndex());
			}
		});
		combo.setItems(new String[] { "a()", "b()" });
		combo.add("c()");
		combo.select(2);
		// select alone sends no Selection event in SWT, so the event is sent by hand; the listener
		// reads index 2 at that moment.
		combo.getControl().notifyListeners(SWT.Selection, new Event());
		assertEquals(List.of(2), picked);
		combo.remove(0);
		// Removing index 0 shifts the remaining items down.
		assertArrayEquals(new String[] { "b()", "c()" }, ((CCombo) combo.getControl()).getItems());
		combo.setEnabled(false);
		assertFalse(combo.isEnabled());
	}

	/** Runs the combo's paint listener on an image and returns its pixels. */
	private byte[] paint()
	{
		// The CCombo's first tab-list child is the widget whose paint listener is run.
		Control painted = ((CCombo) combo.getControl()).getTabList()[0];
		Image image = new Image(display, 200, 30);
		GC gc = new GC(image);
		Event event = new Event();
		event.gc = gc;
		painted.notifyListeners(SWT.Paint, event);
		gc.dispose();
		byte[] data = image.getImageData().data;
		image.dispose();
		return data;
	}

	/** The given text drawn where the placeholder goes on Linux (null: nothing drawn). */
	private byte[] drawn(String text)
	{
		Image image = new Image(display, 200, 30);
		GC gc = new GC(image);
		if (text != null)
		{
			// x is 5 and y centres the font, e.g. a 16-pixel font height gives (30 - 16) / 2 = 7.
			gc.drawText(text, 5, (30 - gc.getFontMetrics().getHeight()) / 2, true);
		}
		gc.dispose();
		byte[] data = image.getImageData().data;
		image.dispose();
		return data;
	}

	@Test
	void placeholderNamesHistoryWhenEmptyAndPromptsOnceItemsExist()
	{
		byte[] empty = paint();
		assertArrayEquals(drawn(Messages.JaxerConsoleView_HISTORY_CMB_TITLE), empty);
		// Guards against the title comparison passing because nothing was drawn at all.
		assertFalse(Arrays.equals(drawn(null), empty));
		combo.add("a()");
		assertArrayEquals(drawn(Messages.JaxerConsoleView_PLEASE_SELECT_COMMAND), paint());
		combo.select(0);
		// Once an item is selected the placeholder is gone and the image stays blank.
		assertArrayEquals(drawn(null), paint());
	}
}
