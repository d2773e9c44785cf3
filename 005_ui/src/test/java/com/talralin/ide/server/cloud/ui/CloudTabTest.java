/*
 * Drives the HTML editor's cloud preview tab in a shell, using a temporary project "shop" that
 * holds index.html. link gives the model's user one site linked to that project, with chosen
 * domains and running state. The tests cover which URL the tab previews, and Apply and Revert of
 * the auto-upload and target options kept in the project's settings. They also cover disposal of
 * an earlier preview browser on Apply, and a real auto-upload over an embedded SFTP server to a
 * local CloudService before the page is shown. find searches the control tree by type and button
 * text. previewWithAutoUpload pumps events until the tab's tool tip is set.
 */
package com.talralin.ide.server.cloud.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talralin.host.CloudService;
import com.talralin.host.EmbeddedSftpServer;
import com.talralin.host.HostKit;
import com.talralin.host.HostRegistry;
import com.talralin.host.Workspace;
import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.core.model.user.User;
import com.talralin.ide.editor.html.MultiPageHTMLEditor;
import com.talralin.ide.editor.html.preview.IPreviewConfigurationPage;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudTabTest
{
	/**
	 * A fresh folder for each test; openEditor builds the project inside it.
	 */
	@TempDir
	File dir;

	private Shell shell;

	private IProject project;

	private MultiPageHTMLEditor editor;

	@BeforeEach
	void openEditor() throws Exception
	{
		// Both host kits start before the shell and editor are created.
		HostKit.start();
		HostRegistry.start();
		shell = new Shell(Display.getDefault());
		File folder = new File(dir, "shop");
		folder.mkdirs();
		Files.writeString(new File(folder, "index.html").toPath(), "<html></html>");
		project = Workspace.project(folder);
		editor = new MultiPageHTMLEditor();
		// Only the file input is given here; each test creates the editor's controls on the shell
		// later.
		editor.init(null, new FileEditorInput(project.getFile("index.html")));
	}

	@AfterEach
	void close()
	{
		// Disposing the shell frees the editor's controls, including any preview browser.
		shell.dispose();
	}

	/**
	 * Replaces the user's sites with a single "shop" site linked to the project, so each call
	 * undoes the one before. For example, link(false, "shop.example.test") leaves one stopped site
	 * with one domain.
	 */
	private StudioSite link(boolean running, String... domains)
	{
		Domain[] items = new Domain[domains.length];
		for (int i = 0; i < domains.length; i++)
		{
			items[i] = new Domain(domains[i]);
		}
		StudioSite site = new StudioSite("shop", "shop.example.test", "staging.shop.example.test", items, running);
		site.getProject().setLocalProject(project);
		CloudModel.getModel().getUser().update("ann", "secret", new StudioSite[] { site });
		return site;
	}

	@Test
	void theTabPreviewsTheFileOnTheFirstNonPrivateDomainOfARunningLinkedSite()
	{
		// private.shop is listed first, yet the expected URL uses shop.example.test, so the
		// private domain must be skipped in favour of the next one.
		link(true, "private.shop", "shop.example.test", "staging.shop.example.test");
		IPreviewConfigurationPage[] pages = new CloudTabAdder().getAddOnTabs(editor, shell);
		assertEquals("http://shop.example.test/index.html", pages[0].getURL());
		assertEquals("Default Browser (Cloud)", pages[0].getTitle());

		// A stopped site, and a running site whose only domain is private, both give no tabs at
		// all.
		link(false, "shop.example.test");
		assertNull(new CloudTabAdder().getAddOnTabs(editor, shell));
		link(true, "private.shop");
		assertNull(new CloudTabAdder().getAddOnTabs(editor, shell));
	}

	@Test
	void applyStoresTheOptionsInTheProjectAndRevertRestoresThem()
	{
		StudioSite site = link(true, "shop.example.test", "staging.shop.example.test");
		CloudTabPage page = openOptions(site);
		Button autoUpload = find(page.getControl(), Button.class, "Auto-upload files to Cloud when preview tab is selected");
		Button apply = find(page.getControl(), Button.class, "Apply");
		Combo clouds = find(page.getControl(), Combo.class, null);
		// Index 1 of the target combo is the staging domain and index 0 is the public one.
		assertEquals("(Staging) staging.shop.example.test", clouds.getItem(1));
		// Apply starts disabled and turns on only after an option changes.
		assertFalse(apply.getEnabled());

		autoUpload.setSelection(true);
		clouds.select(1);
		// Combo.select fires no event, so Selection is sent by hand for the page to notice the
		// change.
		clouds.notifyListeners(SWT.Selection, null);
		assertTrue(apply.getEnabled());
		apply.notifyListeners(SWT.Selection, null);

		// Apply writes into this node of the project's settings: AUTO_UPLOAD as a boolean, and the
		// target as "Staging".
		IEclipsePreferences node = new ProjectScope(project).getNode("com.talralin.ide.server.cloud");
		assertTrue(node.getBoolean(CloudTabPage.AUTO_UPLOAD, false));
		assertEquals("Staging", node.get(CloudTabPage.CLOUD_LOCATION, null));
		// Once the options are applied, Apply is disabled until the next change.
		assertFalse(apply.getEnabled());

		autoUpload.setSelection(false);
		clouds.select(0);
		clouds.notifyListeners(SWT.Selection, null);
		// Revert brings back the stored values rather than the edited ones: the checkbox on and
		// index 1 selected.
		find(page.getControl(), Button.class, "Revert").notifyListeners(SWT.Selection, null);
		assertTrue(autoUpload.getSelection());
		assertEquals(1, clouds.getSelectionIndex());
	}

	@Test
	void applyingOptionsAfterAPreviewDisposesTheBrowserThatShowedIt()
	{
		StudioSite site = link(true, "shop.example.test");
		CloudTabPage page = openOptions(site);
		// Continue shows the preview, which puts a Browser into the page.
		find(page.getControl(), Button.class, "Continue").notifyListeners(SWT.Selection, null);
		Browser shown = find(page.getControl(), Browser.class, null);

		// Returns to the options; Apply must then dispose that browser and leave none in the page.
		page.showEditArea();
		find(page.getControl(), Button.class, "Apply").notifyListeners(SWT.Selection, null);
		assertTrue(shown.isDisposed());
		assertNull(find(page.getControl(), Browser.class, null));
	}

	@Test
	void autoUploadToStagingShowsThePageAtTheStagingDomainOnceUploaded() throws Exception
	{
		EmbeddedSftpServer sftp = new EmbeddedSftpServer();
		sftp.start();
		CloudService service = CloudService.start();
		try
		{
			service.addAccount("ann", "secret");
			// setFiles points the site's public and staging folders at the SFTP server, so an
			// upload lands where the service can serve it.
			CloudService.Site shop = service.addSite("ann", "shop", true).setFiles(sftp, "/public", "/staging");
			new ProviderService(service.getUrl()).getAccount("ann", "secret");
			((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())[0].getProject().setLocalProject(project);
			// Target 1 is staging, so the URL must use the staging domain, and fetching it must
			// return the uploaded file's text.
			String url = previewWithAutoUpload(1);
			assertEquals("http://" + shop.stagingDomain + "/index.html", url);
			try (InputStream in = new URL(url).openStream())
			{
				assertEquals("<html></html>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		finally
		{
			service.stop();
			sftp.stop();
		}
	}

	@Test
	void autoUploadWithoutCredentialsUploadsNothingAndStillShowsThePage() throws Exception
	{
		link(true, "shop.example.test");
		// A signed-in user without credentials uploads nothing to target 0, the public domain, yet
		// the tab still shows the public URL.
		TalralinUser.setSignedInUser(new User(null, null));
		assertEquals("http://shop.example.test/index.html", previewWithAutoUpload(0));
	}

	@Test
	void continueForAProjectNoLongerLinkedToASiteLeavesThePageAsItIs()
	{
		StudioSite site = link(true, "shop.example.test");
		CloudTabPage page = openOptions(site);
		// Unlinks the project after the options are shown and before Continue is pressed.
		site.getProject().setLocalProject(null);
		Button continueButton = find(page.getControl(), Button.class, "Continue");
		continueButton.notifyListeners(SWT.Selection, null);
		// The options area, which is Continue's parent, must still be visible.
		assertTrue(continueButton.getParent().getVisible());
	}

	/** Opens the editor and shows the options of the cloud page for the site. */
	private CloudTabPage openOptions(StudioSite site)
	{
		// Creates the editor's controls before asking for the cloud page for this site.
		editor.createPartControl(shell);
		CloudTabPage page = CloudTabAdder.getCloudPage(editor, shell, site);
		page.showEditArea();
		return page;
	}

	/**
	 * Selects the cloud tab, applies auto-upload to the target at the given index, presses Continue and waits until the
	 * upload job and its UIJob have shown the page; returns the URL the tab shows.
	 */
	private String previewWithAutoUpload(int target) throws InterruptedException
	{
		editor.createPartControl(shell);
		// The editor's tab folder is the shell's first child. Tab 1 is the cloud tab, which is
		// selected and then announced by hand, as with the combo.
		CTabFolder tabs = (CTabFolder) shell.getChildren()[0];
		tabs.setSelection(1);
		tabs.notifyListeners(SWT.Selection, null);
		find(tabs, Button.class, "Auto-upload files to Cloud when preview tab is selected").setSelection(true);
		Combo clouds = find(tabs, Combo.class, null);
		clouds.select(target);
		clouds.notifyListeners(SWT.Selection, null);
		find(tabs, Button.class, "Apply").notifyListeners(SWT.Selection, null);
		find(tabs, Button.class, "Continue").notifyListeners(SWT.Selection, null);
		long end = System.currentTimeMillis() + 15000;
		// The tab's tool tip stays null until the page is shown. The loop waits for it for up to
		// 15 s, pumping events so the upload's UIJob can run.
		while (tabs.getItem(1).getToolTipText() == null && System.currentTimeMillis() < end)
		{
			if (!shell.getDisplay().readAndDispatch())
			{
				Thread.sleep(20);
			}
		}
		return tabs.getItem(1).getToolTipText();
	}

	private static <T extends Control> T find(Control control, Class<T> type, String text)
	{
		// The cast to Button happens only when text is given; Combo and Browser lookups pass null.
		// For example, find(tabs, Combo.class, null) returns the first combo in depth-first order.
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
