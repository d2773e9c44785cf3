/*
 * Drives WarUploadDialog through its widgets on the UI thread, against a local CloudService and an
 * embedded SFTP server. Archives built from the project, or picked from disk, land in the public
 * or staging folder, and bad paths are refused before anything is sent. A failed upload unlocks
 * the form, and closing during an upload is accepted. The service records one event whose body
 * carries the optional comment. Shared fixtures start once; each test opens a fresh dialog through
 * open(), and close() removes it and empties the server folders.
 */
package com.talralin.ide.server.javacloud.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.jar.JarFile;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.talralin.host.CloudService;
import com.talralin.host.EmbeddedSftpServer;
import com.talralin.host.Workspace;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.syncing.ICloudDeployer.Endpoint;

/**
 * Drives the dialog through its widgets against the cloud service stand-in and an embedded SFTP server.
 */
class WarUploadDialogTest
{
	static Display display;
	static CloudService service;
	static EmbeddedSftpServer sftp;
	static StudioSite site;

	@TempDir
	static Path dir;

	WarUploadDialog dialog;
	/**
	 * The service's event count for "demo" when the dialog opened; events() returns only the
	 * events after it.
	 */
	int eventsBefore;

	/**
	 * Creates account "dev" with site "demo", whose files are kept on the SFTP server under
	 * "/public" and "/staging". The 200 status check shows the lookup succeeded before the site is
	 * read from CloudModel's user. The project gives the dialog a WebContent folder and a
	 * build/classes folder to pack.
	 */
	@BeforeAll
	static void start() throws Exception
	{
		display = Display.getDefault();
		sftp = new EmbeddedSftpServer();
		sftp.start();
		service = CloudService.start();
		service.addAccount("dev", "pw");
		service.addSite("dev", "demo", true).setFiles(sftp, "/public", "/staging");
		assertEquals(200, new ProviderService(service.getUrl()).getAccount("dev", "pw").getStatus());
		site = ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())[0];
		Path project = dir.resolve("demo");
		write(project.resolve("WebContent/index.html"), "<html/>");
		write(project.resolve("build/classes/demo/Hello.class"), "class");
		site.getProject().setLocalProject(
				Workspace.project(project.toFile(), "org.eclipse.wst.common.project.facet.core.nature"));
	}

	@AfterAll
	static void stop()
	{
		service.stop();
		sftp.stop();
	}

	@AfterEach
	void close()
	{
		// answers a close confirmation (an upload still running) with no, then drops the dialog
		Runnable closeQuestion = () -> {
			for (Shell s : display.getShells())
			{
				if (!s.isDisposed() && s.getText().equals(Messages.getString("WarUploadDialog.4")))
				{
					s.close();
				}
			}
		};
		// A close confirmation is modal, so close() waits in its own event loop. The timer lets
		// the question open first, then closes it, which answers no.
		display.timerExec(500, closeQuestion);
		// When close is refused, for example because the upload is still running, the shell is
		// disposed directly so the next test starts without this dialog.
		if (!dialog.close())
		{
			dialog.getShell().dispose();
		}
		// A delay of -1 cancels the runnable if the timer has not fired yet, as when no question
		// was asked.
		display.timerExec(-1, closeQuestion);
		for (File folder : new File[] { new File(sftp.getRoot(), "public"), new File(sftp.getRoot(), "staging") })
		{
			// Only the files in the public and staging folders are deleted. The folders stay, so
			// later counts of their contents start at zero.
			for (File f : folder.listFiles())
			{
				f.delete();
			}
		}
	}

	/**
	 * Three bad paths are tried: an empty one, a .war that does not exist, and an existing .zip.
	 * Each must show its own message and return the button to its idle label. Nothing may reach
	 * the public folder and no event may be posted.
	 */
	@Test
	void existingWarIsRefusedWithoutUploading() throws Exception
	{
		Path zip = write(dir.resolve("site.zip"), "zip");
		Composite shell = open();
		Button existing = button(shell, Messages.getString("WarUploadDialog.10"));
		existing.setSelection(true);
		// Setting a button's selection in code fires no Selection event in SWT, so the event is
		// sent by hand to run the dialog's listener.
		existing.notifyListeners(SWT.Selection, new Event());
		Text path = texts(shell).get(0);
		Button upload = button(shell, Messages.getString("WarUploadDialog.48"));
		String[][] cases = { { "", "WarUploadDialog.53" }, { dir.resolve("missing.war").toString(), "WarUploadDialog.54" },
				{ zip.toString(), "WarUploadDialog.56" } };
		for (String[] c : cases)
		{
			path.setText(c[0]);
			upload.notifyListeners(SWT.Selection, new Event());
			String expected = Messages.getString(c[1]);
			pump(() -> message(shell).getText().equals(expected));
			assertEquals(Messages.getString("WarUploadDialog.49"), upload.getText());
		}
		assertEquals(0, new File(sftp.getRoot(), "public").list().length);
		assertTrue(events().isEmpty());
	}

	/**
	 * Choosing the combo's second entry sends the archive built from the project to the staging
	 * folder only. The event's subject names the staging domain.
	 */
	@Test
	void stagingUploadReachesStagingFolderAndNamesStagingDomain() throws Exception
	{
		Composite shell = open();
		Combo combo = find(shell, Combo.class).get(0);
		combo.select(1);
		combo.notifyListeners(SWT.Selection, new Event());
		upload(shell);

		File war = new File(sftp.getRoot(), "staging/ROOT.war");
		try (JarFile jar = new JarFile(war))
		{
			assertNotNull(jar.getEntry("index.html"));
			assertNotNull(jar.getEntry("WEB-INF/classes/demo/Hello.class"));
		}
		assertEquals(0, new File(sftp.getRoot(), "public").list().length);
		String subject = MessageFormat.format(Messages.getString("WarUploadDialog.50"), "dev", site.getStagingDomainName());
		// The event text is "31", the subject, and then the body. With no comment the body is the
		// subject alone.
		assertEquals(List.of("31\n" + subject + "\n" + subject), events());
	}

	/**
	 * A folder named exploded.war passes as a path but cannot be sent as a file. After that
	 * failure the path field must be enabled again and the button idle, and a second try with a
	 * real file must reach the public folder.
	 */
	@Test
	void failedUploadUnlocksTheFormForAnotherTry() throws Exception
	{
		Path exploded = Files.createDirectories(dir.resolve("exploded.war"));
		Composite shell = open();
		Button existing = button(shell, Messages.getString("WarUploadDialog.10"));
		existing.setSelection(true);
		existing.notifyListeners(SWT.Selection, new Event());
		Text path = texts(shell).get(0);
		path.setText(exploded.toString());
		Button upload = button(shell, Messages.getString("WarUploadDialog.48"));
		upload.notifyListeners(SWT.Selection, new Event());
		// While an upload runs the button reads Cancel. Waiting for that label to change waits for
		// the upload to end, and drain then runs the UI updates still queued.
		pump(() -> !upload.getText().equals(IDialogConstants.CANCEL_LABEL));
		drain();
		assertTrue(path.getEnabled());
		assertEquals(Messages.getString("WarUploadDialog.49"), upload.getText());

		path.setText(write(dir.resolve("app.war"), "war").toString());
		upload(shell);
		assertEquals("war", Files.readString(sftp.getRoot().toPath().resolve("public/ROOT.war")));
	}

	@Test
	void closingDuringAnUploadLeavesTheClosedDialogAlone() throws Exception
	{
		Composite shell = open();
		button(shell, Messages.getString("WarUploadDialog.48")).notifyListeners(SWT.Selection, new Event());
		// answers the close confirmation with yes
		display.asyncExec(() -> {
			for (Shell s : display.getShells())
			{
				if (s.getText().equals(Messages.getString("WarUploadDialog.4")))
				{
					button(s, IDialogConstants.YES_LABEL).notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		assertTrue(dialog.close());
		// After the dialog has closed, the test waits for the job manager to go idle so the upload
		// job finishes, and then drains its late UI updates. The test passes if none of them fails
		// against the closed dialog.
		pump(() -> Job.getJobManager().isIdle());
		drain();
	}

	/**
	 * With an empty comment the body is the subject alone. Otherwise the body is the subject, the
	 * comment heading, a blank line, the comment and a blank line.
	 */
	@ParameterizedTest
	@ValueSource(strings = { "", "New login page" })
	void commentEventBody(String comment) throws Exception
	{
		Composite shell = open();
		if (!comment.isEmpty())
		{
			Text commentText = texts(shell).get(1);
			// A focus-in is sent before the text is typed, as a user's click would send one.
			commentText.notifyListeners(SWT.FocusIn, new Event());
			commentText.setText(comment);
		}
		upload(shell);

		assertTrue(new File(sftp.getRoot(), "public/ROOT.war").isFile());
		String subject = MessageFormat.format(Messages.getString("WarUploadDialog.50"), "dev", site.getPrimaryDomainName());
		String body = comment.isEmpty() ? subject : subject + "\n" + Messages.getString("WarUploadDialog.51") + "\n\n"
				+ comment + "\n\n";
		assertEquals(List.of("31\n" + subject + "\n" + body), events());
	}

	private Composite open() throws Exception
	{
		// The folders are created in case no earlier test left them. close() empties them but
		// keeps them.
		Files.createDirectories(sftp.getRoot().toPath().resolve("public"));
		Files.createDirectories(sftp.getRoot().toPath().resolve("staging"));
		eventsBefore = service.getEvents("demo").size();
		// No parent shell is given and the endpoint starts at public. Because open does not block,
		// the test can drive the widgets while the dialog stays open.
		dialog = new WarUploadDialog(null, site, Endpoint.PUBLIC);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	/** Presses Upload and waits for the upload to end; it must end in success. */
	private void upload(Composite shell)
	{
		Button upload = button(shell, Messages.getString("WarUploadDialog.48"));
		upload.notifyListeners(SWT.Selection, new Event());
		// The label turns to Cancel as soon as the button is pressed, which shows the upload has
		// started before the wait.
		assertEquals(IDialogConstants.CANCEL_LABEL, upload.getText());
		pump(() -> !upload.getText().equals(IDialogConstants.CANCEL_LABEL));
		drain();
		assertEquals(Messages.getString("WarUploadDialog.40"), message(shell).getText());
		assertEquals(IDialogConstants.CLOSE_LABEL, upload.getText());
	}

	/** the events posted since the dialog opened */
	private List<String> events()
	{
		List<String> events = service.getEvents("demo");
		// The list is a view of the service's event list, starting at the first event after the
		// dialog opened.
		return events.subList(eventsBefore, events.size());
	}

	/** the dialog's editable texts: the WAR path, then the comment */
	private static List<Text> texts(Composite shell)
	{
		List<Text> texts = find(shell, Text.class);
		// Read-only texts are dropped, so index 0 is the WAR path and index 1 the comment.
		texts.removeIf(t -> (t.getStyle() & SWT.READ_ONLY) != 0);
		return texts;
	}

	private static CLabel message(Composite shell)
	{
		List<CLabel> labels = find(shell, CLabel.class);
		// The status message is taken to be the last CLabel in the depth-first order that find
		// returns.
		return labels.get(labels.size() - 1);
	}

	private static Button button(Composite shell, String text)
	{
		for (Button b : find(shell, Button.class))
		{
			if (b.getText().equals(text))
			{
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * Collects matching controls depth first, each control before its own children. The parent
	 * itself is never included.
	 */
	private static <T extends Control> List<T> find(Composite parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Control c : parent.getChildren())
		{
			if (type.isInstance(c))
			{
				found.add(type.cast(c));
			}
			if (c instanceof Composite)
			{
				found.addAll(find((Composite) c, type));
			}
		}
		return found;
	}

	private static void pump(BooleanSupplier done)
	{
		// Allows 30 seconds before the test fails with "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (!done.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < end, "timed out");
			if (!display.readAndDispatch())
			{
				// When no event is waiting, a 50 ms no-op timer wakes sleep again, so the
				// condition is checked even when a background job changes state without posting a
				// UI event.
				display.timerExec(50, () -> {
				});
				display.sleep();
			}
		}
	}

	private static void drain()
	{
		// Runs queued UI events until none are left, without sleeping and without a condition to
		// wait for.
		while (display.readAndDispatch())
		{
		}
	}

	private static Path write(Path file, String text) throws Exception
	{
		// Creates the parent folders first, then writes the text and returns the file's path.
		Files.createDirectories(file.getParent());
		return Files.writeString(file, text);
	}
}
