/*
 * Tests the SFTP file manager against an embedded SFTP server that is started and stopped around
 * each test. Cases cover a folder-plus-upload round trip with progress reporting, a clone keeping
 * the time offset, and a refused password.
 */
package com.talralin.ide.io.sftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talralin.host.EmbeddedSftpServer;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IFileProgressMonitor;
import com.talralin.ide.core.io.IVirtualFile;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SftpVirtualFileManagerTest
{
	private EmbeddedSftpServer server;

	@BeforeEach
	void setUp() throws Exception
	{
		server = new EmbeddedSftpServer();
		server.start();
	}

	@AfterEach
	void tearDown()
	{
		server.stop();
	}

	private SftpVirtualFileManager newManager(String password)
	{
		SftpVirtualFileManager m = (SftpVirtualFileManager) SftpProtocolManager.getInstance().createFileManager(false);
		m.setNickName("sftp site");
		m.setServer(EmbeddedSftpServer.HOST);
		m.setPort(server.getPort());
		m.setUser(server.getUser());
		m.setPassword(password);
		m.setBasePath("/");
		return m;
	}

	@Test
	void connectsAndPutsAFileIntoANewFolder() throws Exception
	{
		SftpVirtualFileManager manager = newManager(server.getPassword());
		manager.connect();
		IVirtualFile folder = manager.createVirtualDirectory("/site");
		assertTrue(manager.createLocalDirectory(folder));
		assertTrue(folder.exists());

		// 100000 zero bytes span several JSch chunks, so the monitor sees a series of running
		// totals.
		byte[] data = new byte[100000];
		final List<Long> progress = new ArrayList<Long>();
		manager.putStream(new ByteArrayInputStream(data), manager.createVirtualFile("/site/app.war"),
				new IFileProgressMonitor()
				{
					public void bytesTransferred(long bytes)
					{
						progress.add(bytes);
					}

					public void done()
					{
						progress.add(-1L);
					}
				});
		assertArrayEquals(data, Files.readAllBytes(new File(server.getRoot(), "site/app.war").toPath()));
		// The last running total must equal the file length and be followed by the -1 that done
		// records.
		assertEquals(Long.valueOf(data.length), progress.get(progress.size() - 2));
		assertEquals(Long.valueOf(-1), progress.get(progress.size() - 1));
		manager.disconnect();
	}

	@Test
	void cloneKeepsTheSetTimeOffset()
	{
		SftpVirtualFileManager manager = newManager(server.getPassword());
		manager.setTimeOffset(60000);
		// The serialized forms must match, so the clone carries the manually set 60000 ms offset
		// rather than recalculating one.
		assertEquals(manager.toSerializableString(), manager.cloneManager().toSerializableString());
	}

	@Test
	void refusesAWrongPassword()
	{
		// "Auth fail" is JSch's own text, carried into the ConnectionException message through
		// getLocalizedMessage.
		ConnectionException e = assertThrows(ConnectionException.class, newManager("wrong")::connect);
		assertTrue(e.getMessage().contains("Auth fail"), e.getMessage());
	}
}
