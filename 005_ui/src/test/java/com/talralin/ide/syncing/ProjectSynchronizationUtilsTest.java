/*
 * Tests ProjectSynchronizationUtils against a project linked to a StudioSite. Serialized cloud
 * connections are parsed back with their nickname, domain and base path. An upload through
 * Synchronizer to an embedded SFTP server stores the last cloud sync connection and fires one
 * property change.
 */
package com.talralin.ide.syncing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talralin.host.EmbeddedSftpServer;
import com.talralin.host.HostKit;
import com.talralin.host.Workspace;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.sync.VirtualFileManagerSyncPair;
import com.talralin.ide.core.io.sync.VirtualFileSyncPair;
import com.talralin.ide.core.ui.io.file.ProjectFileManager;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.SiteUtils;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.syncing.CloudVirtualFileManager;
import com.talralin.ide.syncing.ProjectSynchronizationUtils.CLOUD_DOMAIN;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProjectSynchronizationUtilsTest
{
	/**
	 * Builds site "shop" whose files live at the given host, port and credentials, with "/public"
	 * and "/staging" as base paths. It links the site to the project and makes it the only site of
	 * the model's user, so lookups that start from the project find it.
	 */
	private static StudioSite link(IProject project, String host, int port, String user, String password)
	{
		StudioSite site = new StudioSite("shop", "shop.example.test", "staging.shop.example.test", new Domain[0], true);
		site.setFiles(host, port, user, password, "/public", "/staging");
		site.getProject().setLocalProject(project);
		CloudModel.getModel().getUser().update("ann", "secret", new StudioSite[] { site });
		return site;
	}

	@Test
	void aConnectionReadBackKeepsItsSiteAreaButNotThePassword(@TempDir File dir)
	{
		IProject project = Workspace.project(dir);
		link(project, "127.0.0.1", 2222, "ann", "pw");

		// Each connection is serialized and then parsed back, so the assertions test what survives
		// the round trip, not the objects built from the site.
		VirtualFileManagerSyncPair staging = ProjectSynchronizationUtils.fromSerializableString(project,
				ProjectSynchronizationUtils.getStagingCloudSyncConnection(project).toSerializableString());
		VirtualFileManagerSyncPair pub = ProjectSynchronizationUtils.fromSerializableString(project,
				ProjectSynchronizationUtils.getPublicCloudSyncConnection(project).toSerializableString());

		assertEquals("staging.shop.example.test", staging.getNickName());
		assertEquals(CLOUD_DOMAIN.STAGING, ProjectSynchronizationUtils.getCloudDomain(staging));
		assertEquals("/staging", ((CloudVirtualFileManager) staging.getDestinationFileManager()).getBasePath());
		// The base path survives the round trip, but the password given to link does not.
		assertNull(((CloudVirtualFileManager) staging.getDestinationFileManager()).getPassword());
		assertEquals("shop.example.test", pub.getNickName());
		assertEquals(CLOUD_DOMAIN.PUBLIC, ProjectSynchronizationUtils.getCloudDomain(pub));
		// A string that is not a serialized connection gives null, not an exception.
		assertNull(ProjectSynchronizationUtils.fromSerializableString(project, "not a connection"));
	}

	@Test
	void uploadingAProjectFileToItsSiteKeepsTheConnectionAndTellsTheListeners(@TempDir File dir) throws Exception
	{
		HostKit.start();
		EmbeddedSftpServer sftp = new EmbeddedSftpServer();
		sftp.start();
		// The listener is registered statically on ProjectSynchronizationUtils, so the finally
		// block removes it and later tests do not feed this list.
		List<PropertyChangeEvent> heard = new ArrayList<PropertyChangeEvent>();
		PropertyChangeListener listener = heard::add;
		ProjectSynchronizationUtils.addPropertyChangeListener(listener);
		try
		{
			File folder = new File(dir, "shop");
			new File(folder, "css").mkdirs();
			Files.writeString(new File(folder, "css/site.css").toPath(), "body {}");
			IProject project = Workspace.project(folder);
			// The site's files now point at the embedded server, so the staging manager found
			// below writes into the server's staging folder.
			StudioSite site = link(project, EmbeddedSftpServer.HOST, sftp.getPort(), sftp.getUser(), sftp.getPassword());

			IVirtualFile local = ProjectFileManager.convertResourceToFile(project.getFile("css/site.css"));
			CloudVirtualFileManager cvfm = SiteUtils.findStagingCloudVFM(site);
			Synchronizer syncer = new Synchronizer();
			syncer.setClientFileManager(local.getFileManager());
			syncer.setServerFileManager(cvfm);
			// The pair joins the local file with a file at the same relative path under the
			// staging manager's base path.
			syncer.upload(new VirtualFileSyncPair[] { new VirtualFileSyncPair(local, cvfm.createVirtualFile("css/site.css"),
					"css/site.css", 6) });

			// The staging base path "/staging" resolves to the staging folder under the server
			// root, which shows the upload went to staging.
			assertEquals("body {}", Files.readString(new File(sftp.getRoot(), "staging/css/site.css").toPath()));
			// One upload gives exactly one event, named lastCloudSyncConnection, with the project
			// as its source. The stored connection parses back as a staging connection.
			assertEquals(1, heard.size());
			assertEquals("lastCloudSyncConnection", heard.get(0).getPropertyName());
			assertSame(project, heard.get(0).getSource());
			assertEquals(CLOUD_DOMAIN.STAGING, ProjectSynchronizationUtils.getCloudDomain(ProjectSynchronizationUtils
					.fromSerializableString(project, ProjectSynchronizationUtils.getLastCloudSyncConnection(project))));
		}
		finally
		{
			ProjectSynchronizationUtils.removePropertyChangeListener(listener);
			sftp.stop();
		}
	}
}
