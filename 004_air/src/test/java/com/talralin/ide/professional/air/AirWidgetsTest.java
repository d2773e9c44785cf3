/*
 * Drives the descriptor editor widgets through SWT without a user. Each test builds the widgets on
 * a fresh shell, fires events straight at their controls with notifyListeners, and checks the
 * shared DescriptorModel. The find helpers walk the widget tree, and send fills in a synthetic
 * mouse or key event. The tests parse descriptor XML through SaxToWidgetHandler into three
 * widgets, edit a file type table, preview icons, answer a modal chooser from a timer, and drag
 * the dimension canvas.
 */
package com.talralin.ide.professional.air;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import com.talralin.host.HostKit;
import com.talralin.host.Workspace;
import com.talralin.ide.core.ui.CoreUIPlugin;
import com.talralin.ide.professional.air.widgets.ApplicationWidget;
import com.talralin.ide.professional.air.widgets.FiletypesWidget;
import com.talralin.ide.professional.air.widgets.InitialWindowWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.InputSource;

class AirWidgetsTest
{
	private Shell shell;
	private DescriptorModel model;

	@BeforeAll
	static void startPlugin()
	{
		// Creates the default display on this thread before any shell or plugin, so all widgets of
		// all tests share it.
		Display.getDefault();
		HostKit.startPlugin(CoreUIPlugin.PLUGIN_ID, new CoreUIPlugin());
	}

	@BeforeEach
	void open()
	{
		shell = new Shell(Display.getDefault());
		shell.setLayout(new GridLayout());
		model = new DescriptorModel();
	}

	@AfterEach
	void close()
	{
		// Disposing the shell also disposes every widget the test built on it.
		shell.dispose();
	}

	/**
	 * Depth-first search returning the first control whose class is exactly type, so subclasses
	 * don't match. Each child is checked before its own descendants and before its next sibling,
	 * and null comes back when nothing matches. A non-null text is compared with Button.getText,
	 * so a text is only given when looking for buttons.
	 */
	static <T extends Control> T find(Composite parent, Class<T> type, String text)
	{
		for (Control c : parent.getChildren())
		{
			if (c.getClass() == type && (text == null || text.equals(((Button) c).getText())))
				return type.cast(c);
			T found = (c instanceof Composite) ? find((Composite) c, type, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Collects every control of exactly that class, in the same order find visits them; the list
	 * is empty when there is none.
	 */
	static <T extends Control> List<T> findAll(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren())
		{
			if (c.getClass() == type)
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(findAll((Composite) c, type));
		}
		return found;
	}

	/**
	 * Selects row 0 and then sends the Selection event by hand, because setSelection alone fires
	 * no listeners; the table must have at least one row.
	 */
	static void selectFirstRow(FiletypesWidget types)
	{
		Table table = find(types, Table.class, null);
		table.setSelection(0);
		Event select = new Event();
		select.item = table.getItem(0);
		table.notifyListeners(SWT.Selection, select);
	}

	/**
	 * Always reports the first mouse button; the tests pass '\0' as the character of mouse events.
	 */
	static void send(Control control, int type, int x, int y, char character)
	{
		Event event = new Event();
		event.x = x;
		event.y = y;
		event.button = 1;
		event.character = character;
		control.notifyListeners(type, event);
	}

	@Test
	void readsDescriptorIntoWidgetsAndModel() throws Exception
	{
		ApplicationWidget application = new ApplicationWidget(model, shell, SWT.NONE);
		InitialWindowWidget window = new InitialWindowWidget(model, shell, SWT.NONE);
		// No project is given here.
		FiletypesWidget types = new FiletypesWidget(null, model, shell, SWT.NONE);
		String xml = "<application><name>App</name><description>About</description><initialWindow>"
				+ "<content>main.html</content><width>640</width><minSize>320 240</minSize><maxSize>1024</maxSize>"
				+ "<resizable>no</resizable></initialWindow><fileTypes><fileType><name>Doc</name><extension>doc</extension>"
				+ "<description>A doc</description><icon><image16x16>d16.png</image16x16></icon></fileType>"
				+ "<fileType><name>No extension</name></fileType></fileTypes></application>";
		// The assertions read the model, which all three widgets share, rather than the widgets
		// themselves.
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)),
				new SaxToWidgetHandler(application, window, types));

		assertEquals("App", model.getName());
		assertEquals("About", model.getDescription());
		assertEquals("main.html", model.getContent());
		assertEquals("640", model.getWidth());
		// The window widget writes its check box as "true" or "false", so the descriptor's "no"
		// arrives as "false".
		assertEquals("false", model.getResizable());
		// The descriptor's one minSize value is split into the minimum width and the minimum
		// height.
		assertEquals("320 240", model.getMinimumWidth() + " " + model.getMinimumHeight());
		// a one-part maxSize is ignored, the cleared value stays
		assertEquals("800", model.getMaximumWidth());
		// only the file type with both name and extension is added
		assertEquals(1, model.getFiletypes().size());
		FileTypeModel type = model.getFiletypes().get(0);
		assertEquals("Doc A doc d16.png", type.getName() + " " + type.getDescription() + " " + type.getIcon16());
		// The descriptor gives no content type, so it stays null.
		assertNull(type.getContentType());
	}

	@Test
	void fileTypesWidgetAddsEditsAndRemovesRows()
	{
		FiletypesWidget types = new FiletypesWidget(null, model, shell, SWT.NONE);
		// Sizing and opening the shell, and running the pending events, give the table real cell
		// bounds for the double click below.
		shell.setSize(600, 700);
		shell.open();
		while (shell.getDisplay().readAndDispatch());
		// A new row's extension starts as txt.
		find(types, Button.class, "Add").notifyListeners(SWT.Selection, new Event());
		assertEquals("txt", model.getFiletypes().get(0).getExtension());

		Table table = find(types, Table.class, null);
		table.setSelection(0);
		// Column 1 holds the extension; the click lands 2 pixels inside that cell to open its
		// editor.
		Rectangle cell = table.getItem(0).getBounds(1);
		send(table, SWT.MouseDoubleClick, cell.x + 2, cell.y + 2, '\0');
		Text editor = find(table, Text.class, null);
		editor.setText("md");
		// A carriage return commits the edit to both the row and the model.
		send(editor, SWT.KeyDown, 0, 0, '\r');
		assertEquals("md", table.getItem(0).getText(1));
		assertEquals("md", model.getFiletypes().get(0).getExtension());

		// Row 0 is still selected, so Remove deletes it.
		find(types, Button.class, "Remove").notifyListeners(SWT.Selection, new Event());
		assertEquals(0, table.getItemCount());
		assertTrue(model.getFiletypes().isEmpty());
	}

	@Test
	void selectingARowPreviewsIconsInProjectFoldersAndNoneForAFileThatIsNoImage(@TempDir File dir) throws Exception
	{
		File icons = new File(dir, "icons");
		icons.mkdirs();
		ImageLoader png = new ImageLoader();
		// A real 16 by 16 PNG with 24 bits per pixel is saved for the small icon, while the 32 one
		// is plain text, so only one preview can load.
		png.data = new ImageData[] { new ImageData(16, 16, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF)) };
		png.save(new File(icons, "doc16.png").getPath(), SWT.IMAGE_PNG);
		Files.writeString(new File(icons, "doc32.png").toPath(), "text");
		FiletypesWidget types = new FiletypesWidget(Workspace.project(dir), model, shell, SWT.NONE);
		// Icon paths are relative to the project folder.
		types.addFileType("Doc", "doc", null, null, "icons/doc16.png", "icons/doc32.png", null, null);

		selectFirstRow(types);
		List<Image> shown = new ArrayList<Image>();
		for (Label label : findAll(types, Label.class))
		{
			if (label.getImage() != null)
				shown.add(label.getImage());
		}
		// Exactly one label holds an image, and its width of 16 shows that it is the small icon.
		assertEquals(1, shown.size());
		assertEquals(16, shown.get(0).getBounds().width);
	}

	@Test
	void iconChosenWithBrowseReachesTheSelectedFileType(@TempDir File dir) throws Exception
	{
		// The contents are not an image; only the path the chooser returns matters.
		Files.writeString(new File(dir, "logo16.png").toPath(), "png");
		FiletypesWidget types = new FiletypesWidget(Workspace.project(dir), model, shell, SWT.NONE);
		types.addFileType("Doc", "doc", null, null, null, null, null, null);
		shell.open();
		selectFirstRow(types);

		Display display = shell.getDisplay();
		// answers the modal chooser: expand the project, select its file, press OK
		display.timerExec(500, () -> {
			for (Shell chooser : display.getShells())
			{
				// Skips the test's own shell, so only the chooser is answered.
				if (chooser == shell)
					continue;
				Tree tree = find(chooser, Tree.class, null);
				Event expand = new Event();
				expand.item = tree.getItem(0);
				// Expanding the first item fills in its children before the file is picked.
				tree.notifyListeners(SWT.Expand, expand);
				TreeItem file = tree.getItem(0).getItem(0);
				tree.setSelection(file);
				Event pick = new Event();
				pick.item = file;
				tree.notifyListeners(SWT.Selection, pick);
				find(chooser, Button.class, "OK").notifyListeners(SWT.Selection, new Event());
			}
		});
		// the first Browse... is the 16 x 16 row's
		find(types, Button.class, "Browse...").notifyListeners(SWT.Selection, new Event());
		// The stored path is relative to the project folder, which here is just the file name.
		assertEquals("logo16.png", model.getFiletypes().get(0).getIcon16());
	}

	@Test
	void dragOnDimensionCanvasChangesWidth()
	{
		new InitialWindowWidget(model, shell, SWT.NONE);
		shell.open();
		Canvas canvas = find(shell, Canvas.class, null);
		Event paint = new Event();
		// Forces one paint with a GC on the canvas before any mouse event arrives; the GC is
		// disposed right after.
		paint.gc = new GC(canvas);
		canvas.notifyListeners(SWT.Paint, paint);
		paint.gc.dispose();
		// a 400 wide window on a 1600 wide desktop at 1:4 has its right edge at x 100
		send(canvas, SWT.MouseMove, 100, 30, '\0');
		// The first move and the press start a drag at the window's right edge.
		send(canvas, SWT.MouseDown, 100, 30, '\0');
		// Moving 10 pixels at 1:4 adds 40 to the width, so 400 becomes 440.
		send(canvas, SWT.MouseMove, 110, 30, '\0');
		assertEquals("440", model.getWidth());
	}
}
