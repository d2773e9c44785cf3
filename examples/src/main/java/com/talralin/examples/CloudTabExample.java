package com.talralin.examples;

import com.talralin.host.CloudService;
import com.talralin.host.EmbeddedSftpServer;
import com.talralin.host.HostKit;
import com.talralin.host.HostRegistry;
import com.talralin.host.Workspace;
import com.talralin.ide.editor.html.MultiPageHTMLEditor;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.ui.CloudTabPage;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.FileEditorInput;

/**
 * The HTML editor's cloud preview tab. Starts the cloud service stand-in (an account with two
 * sites, the running one serving its files from an embedded SFTP server), links a workspace project
 * holding index.html to the running site and opens the file in a MultiPageHTMLEditor. The cloud tab
 * is selected and its options are set as the arguments say ("auto": auto-upload on; "remember":
 * remember the decision; "staging": the Staging target), applied and read back from the project's
 * settings; Continue then previews the file's URL in the contributed browser: the copy already on
 * the site, or with auto-upload the copy it has just uploaded to the site's folder. Prints the
 * options read back, where the file reached the site, and the URL with the HTTP status it answers.
 */
public class CloudTabExample
{
	public static void main(String[] args) throws Exception
	{
		// Options are matched anywhere in args and in any order; other words are ignored.
		boolean autoUpload = List.of(args).contains("auto"); //$NON-NLS-1$
		boolean remember = List.of(args).contains("remember"); //$NON-NLS-1$
		boolean staging = List.of(args).contains("staging"); //$NON-NLS-1$
		HostKit.start();
		HostRegistry.start();

		EmbeddedSftpServer sftp = new EmbeddedSftpServer();
		sftp.start();
		CloudService service = CloudService.start();
		service.addAccount("ann", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		// shop serves its files from the SFTP server's /public and /staging folders, the paths
		// checked below.
		service.addSite("ann", "shop", true).setFiles(sftp, "/public", "/staging"); //$NON-NLS-1$ //$NON-NLS-2$
		service.addSite("ann", "blog", false); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("account lookup: " + new ProviderService(service.getUrl()).getAccount("ann", "secret").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		File folder = Files.createTempDirectory("workspace").resolve("shop").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		folder.mkdirs();
		Files.writeString(new File(folder, "index.html").toPath(), "<html><body>Hello from the shop</body></html>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = Workspace.project(folder);
		// The first site of the model is the one linked; the example expects it to be shop, the
		// site with files.
		StudioSite site = ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())[0];
		site.getProject().setLocalProject(project);

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("index.html - shop"); //$NON-NLS-1$
		shell.setLayout(new FillLayout());
		MultiPageHTMLEditor editor = new MultiPageHTMLEditor();
		editor.init(null, new FileEditorInput(project.getFile("index.html"))); //$NON-NLS-1$
		editor.createPartControl(shell);
		shell.setSize(800, 600);
		shell.open();

		// Relies on the editor's tab folder being the shell's first child; page 1 is the cloud
		// tab.
		CTabFolder tabs = (CTabFolder) shell.getChildren()[0];
		tabs.setSelection(1);
		// setSelection sends no Selection event, so the listeners are notified by hand.
		tabs.notifyListeners(SWT.Selection, null);
		// find compares the whole button text, so a label cut short has to match the widget's text
		// exactly.
		find(tabs, Button.class, "Auto-upload files to Cloud when preview tab is selected").setSelection(autoUpload); //$NON-NLS-1$
		find(tabs, Button.class, "Remember my decision (click the").setSelection(remember); //$NON-NLS-1$
		Combo clouds = find(tabs, Combo.class, null);
		// Index 1 is the Staging target, index 0 the other one.
		clouds.select(staging ? 1 : 0);
		// select sends no Selection event either.
		clouds.notifyListeners(SWT.Selection, null);
		// Apply stores the options in the project's settings, which are read back next.
		find(tabs, Button.class, "Apply").notifyListeners(SWT.Selection, null); //$NON-NLS-1$

		IEclipsePreferences options = new ProjectScope(project).getNode("com.talralin.ide.server.cloud"); //$NON-NLS-1$
		System.out.println("options read back: auto-upload " + options.getBoolean(CloudTabPage.AUTO_UPLOAD, false) //$NON-NLS-1$
				+ ", remember " + options.getBoolean(CloudTabPage.REMEMBER_DECISION, false) + ", target " //$NON-NLS-1$ //$NON-NLS-2$
				+ options.get(CloudTabPage.CLOUD_LOCATION, "")); //$NON-NLS-1$
		System.out.println("tab: " + tabs.getItem(1).getText()); //$NON-NLS-1$

		// staging/index.html or public/index.html under the SFTP root, matching the folders given
		// to setFiles.
		File onSite = new File(sftp.getRoot(), (staging ? "staging" : "public") + "/index.html"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The site copy is written only without auto-upload; otherwise the check after the upload
		// would find it either way.
		if (!autoUpload)
		{
			// without auto-upload the preview shows the copy already on the site
			onSite.getParentFile().mkdirs();
			Files.writeString(onSite.toPath(), "<html><body>Hello from the copy on the site</body></html>\n"); //$NON-NLS-1$
		}
		find(tabs, Button.class, "Continue").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		if (autoUpload)
		{
			// the page shows the file once the upload job and its UIJob have run
			long end = System.currentTimeMillis() + 15000;
			// Polls for up to 15000 ms until the page sets its tooltip. Sleeping 50 ms instead of
			// display.sleep keeps the deadline checked when no events arrive.
			while (tabs.getItem(1).getToolTipText() == null && System.currentTimeMillis() < end)
			{
				if (!display.readAndDispatch())
				{
					Thread.sleep(50);
				}
			}
			// "no" means the file had not reached the site within the 15 s.
			System.out.println("uploaded: " + (onSite.isFile() ? onSite : "no")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// If the tooltip is still null here, new URL throws and the run ends with that exception.
		String url = tabs.getItem(1).getToolTipText();
		System.out.println("preview: " + url + " answers HTTP " //$NON-NLS-1$ //$NON-NLS-2$
				+ ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
		service.stop();
		sftp.stop();
		System.exit(0);
	}

	/**
	 * Depth-first search that returns the first match in child order, or null. The text is read
	 * through a Button cast, so a non-Button type must be passed with text null.
	 */
	private static <T extends Control> T find(Control control, Class<T> type, String text)
	{
		if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText())))
		{
			return type.cast(control);
		}
		if (control instanceof Composite)
		{
			for (Control child : ((Composite) control).getChildren())
			{
				T found = find(child, type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
}
