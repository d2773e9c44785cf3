/*
 * Builds an SWT window with three tabs whose widgets all edit one shared DescriptorModel. The
 * project, when given, is created first so FiletypesWidget can receive it. The widgets must exist
 * before the SAX parse, because the handler writes straight into them. Everything after the event
 * loop runs only once the window is closed, so the model written out holds the user's edits.
 */
package com.talralin.examples;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;

import com.talralin.host.HostKit;
import com.talralin.host.Workspace;
import com.talralin.ide.core.ui.CoreUIPlugin;
import com.talralin.ide.professional.air.DescriptorModel;
import com.talralin.ide.professional.air.DescriptorWriter;
import com.talralin.ide.professional.air.SaxToWidgetHandler;
import com.talralin.ide.professional.air.widgets.ApplicationWidget;
import com.talralin.ide.professional.air.widgets.FiletypesWidget;
import com.talralin.ide.professional.air.widgets.InitialWindowWidget;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.w3c.dom.Document;

/**
 * AIR descriptor editor: the application, initial window and file types widgets over one model.
 * Reads the descriptor in args[0]; when the window closes, writes the model over that descriptor
 * to args[1] and prints it. An optional project folder in args[2] is the icon chooser's project,
 * and its application.xml is then written with createInitialDescriptor too.
 */
public class AirDescriptorExample
{
	public static void main(String[] args) throws Exception
	{
		// With fewer than two arguments the example returns before any display or plug-in is
		// started.
		if (args.length < 2)
		{
			System.out.println("usage: AirDescriptorExample <descriptor.xml> <out.xml> [project folder]");
			return;
		}
		Display display = Display.getDefault();
		HostKit.startPlugin(CoreUIPlugin.PLUGIN_ID, new CoreUIPlugin());
		IProject project = null;
		if (args.length > 2)
		{
			project = Workspace.project(new File(args[2]));
			// The folder is only registered as a project when it is not one already, so a second
			// run reuses it; null means no progress monitor.
			if (!project.exists())
			{
				project.create(null);
			}
		}

		DescriptorModel model = new DescriptorModel();
		Shell shell = new Shell(display);
		shell.setText("AIR application descriptor - " + args[0]);
		shell.setLayout(new FillLayout());
		TabFolder tabs = new TabFolder(shell, SWT.NONE);
		ApplicationWidget application = new ApplicationWidget(model, tabs, SWT.NONE);
		InitialWindowWidget window = new InitialWindowWidget(model, tabs, SWT.NONE);
		// project is still null when only two arguments are given, and the widget receives that
		// null.
		FiletypesWidget types = new FiletypesWidget(project, model, tabs, SWT.NONE);
		tab(tabs, "Application", application);
		tab(tabs, "Initial Window", window);
		tab(tabs, "File Types", types);

		// The parse runs synchronously before the shell opens, so the tabs show the descriptor's
		// values on first paint.
		SAXParserFactory.newInstance().newSAXParser().parse(new File(args[0]),
				new SaxToWidgetHandler(application, window, types));

		shell.setSize(900, 700);
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		DescriptorWriter writer = new DescriptorWriter();
		// The input descriptor is parsed again as a DOM and handed to createDescriptor with the
		// model, so args[0] itself is never overwritten.
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
		FileOutputStream out = new FileOutputStream(args[1]);
		writer.createDescriptor(document, model, out);
		// Closed before the next lines read args[1] back, so the printed text is the complete
		// written file.
		out.close();
		System.out.println("Wrote " + args[1] + ":");
		System.out.println(new String(Files.readAllBytes(new File(args[1]).toPath()), "UTF-8"));
		if (project != null)
		{
			// The boolean result only selects the wording of the printed message.
			boolean written = writer.createInitialDescriptor(project, "application.xml", model);
			System.out.println((written ? "Wrote " : "Could not write ") + project.getFile("application.xml").getLocation());
		}
		// The display is disposed before the host kit stops, mirroring the start order in reverse.
		display.dispose();
		HostKit.stop();
	}

	/**
	 * The control must already be a child of tabs; the three widgets are, since each was
	 * constructed with tabs as its parent.
	 */
	private static void tab(TabFolder tabs, String text, org.eclipse.swt.widgets.Control control)
	{
		TabItem item = new TabItem(tabs, SWT.NONE);
		item.setText(text);
		item.setControl(control);
	}
}
