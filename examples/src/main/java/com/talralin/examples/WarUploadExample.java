package com.talralin.examples;

import com.talralin.host.CloudService;
import com.talralin.host.EmbeddedSftpServer;
import com.talralin.host.Workspace;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.syncing.ICloudDeployer.Endpoint;
import com.talralin.ide.server.javacloud.ui.WarUploadDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The WAR upload dialog. Starts the cloud service stand-in (an account with one site whose files an
 * embedded SFTP server serves) and links the site to a workspace project with the faceted nature,
 * holding WebContent and build/classes. Opens the dialog for the public target: Upload builds
 * ROOT.war from the project and uploads it, and the comment typed goes out as the site's event; or
 * choose "Upload an existing WAR file" with the .war printed at the start. Prints the dialog's
 * return code, the .war files that reached the site's folders and the events posted to the site.
 */
public class WarUploadExample
{
	public static void main(String[] args) throws Exception
	{
		EmbeddedSftpServer sftp = new EmbeddedSftpServer();
		sftp.start();
		// These folders must exist: the site's /public and /staging paths lie under the SFTP root,
		// and listFiles further down gives null for a missing folder.
		new File(sftp.getRoot(), "public").mkdir(); //$NON-NLS-1$
		new File(sftp.getRoot(), "staging").mkdir(); //$NON-NLS-1$
		CloudService service = CloudService.start();
		service.addAccount("ann", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		// The site's files move from the default loopback port 22 to the embedded SFTP server,
		// with /public and /staging as its folders.
		service.addSite("ann", "shop", true).setFiles(sftp, "/public", "/staging"); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty(ProviderService.PRODUCTION_URL, service.getUrl());
		System.out.println("account lookup: " + ProviderService.getProvider().getAccount("ann", "secret").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Path workspace = Files.createTempDirectory("workspace"); //$NON-NLS-1$
		Path folder = workspace.resolve("shop"); //$NON-NLS-1$
		write(folder.resolve("WebContent/index.html"), "<html><body>Hello from the shop</body></html>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(folder.resolve("WebContent/WEB-INF/web.xml"), "<web-app/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(folder.resolve("build/classes/shop/Hello.class"), "(compiled class)\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// The account has exactly one site, shop, so the first item is that site.
		StudioSite site = ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())[0];
		site.getProject().setLocalProject(
				Workspace.project(folder.toFile(), "org.eclipse.wst.common.project.facet.core.nature")); //$NON-NLS-1$

		// A one-entry WAR to pick through the dialog's existing-file choice instead of building
		// one.
		File existing = workspace.resolve("shop-1.0.war").toFile(); //$NON-NLS-1$
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(existing));
		zip.putNextEntry(new ZipEntry("index.html")); //$NON-NLS-1$
		zip.write("<html><body>shop 1.0</body></html>\n".getBytes()); //$NON-NLS-1$
		// Closing the zip writes its central directory; without it the file is not a readable WAR.
		zip.close();
		System.out.println("an existing WAR to choose instead: " + existing); //$NON-NLS-1$

		Display display = Display.getDefault();
		int code = new WarUploadDialog(new Shell(display), site, Endpoint.PUBLIC).open();
		System.out.println("dialog returned: " + code); //$NON-NLS-1$
		for (String target : new String[] { "public", "staging" }) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// Every file reaching these folders is opened as a jar, so a file there that is not a
			// zip makes JarFile throw.
			for (File war : new File(sftp.getRoot(), target).listFiles())
			{
				try (JarFile jar = new JarFile(war))
				{
					System.out.println("reached /" + target + ": " + war.getName() + " (" + war.length() + " bytes) " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
							+ Collections.list(jar.entries()));
				}
			}
		}
		// getEvents fails for a site name the service does not hold; shop was added above.
		for (String event : service.getEvents("shop")) //$NON-NLS-1$
		{
			System.out.println("event posted:\n" + event); //$NON-NLS-1$
		}
		display.dispose();
		service.stop();
		sftp.stop();
		// System.exit ends the process even where other non-daemon threads are still running.
		System.exit(0);
	}

	private static void write(Path file, String text) throws Exception
	{
		// Creates any missing parent folders, e.g. WebContent/WEB-INF for web.xml.
		Files.createDirectories(file.getParent());
		// Writes UTF-8 and replaces any file already there.
		Files.writeString(file, text);
	}
}
