/*
 * Tests the FTP file manager against an embedded FTP server that is started fresh for each test
 * and stopped afterwards, along with the manager's disconnect. Cases cover recursive listing with
 * cloaking, transfers in both directions, folder create, rename and delete, settings serialization
 * and cloning, base path resolution, login failure, the server time offset, and the professional
 * plug-in's licence check.
 */
package com.talralin.ide.io.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talralin.host.EmbeddedFtpServer;
import com.talralin.host.HostKit;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.VirtualFileManagerException;
import com.talralin.ide.syncing.SyncingPluginPro;
import com.enterprisedt.net.ftp.FTPException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FtpProVirtualFileManagerTest
{
	private EmbeddedFtpServer server;
	private FtpProVirtualFileManager manager;

	@BeforeEach
	void setUp() throws Exception
	{
		server = new EmbeddedFtpServer();
		server.start();
		manager = newManager(server.getPassword());
	}

	@AfterEach
	void tearDown()
	{
		manager.disconnect();
		server.stop();
	}

	/**
	 * Builds a manager through the protocol manager, pointed at the embedded server with base path
	 * "/". The password is a parameter so tests can pass a wrong one or none.
	 */
	private FtpProVirtualFileManager newManager(String password)
	{
		FtpProVirtualFileManager m = (FtpProVirtualFileManager) FtpProtocolManager.getInstance().createFileManager(false);
		m.setNickName("site");
		m.setServer(EmbeddedFtpServer.HOST);
		m.setPort(server.getPort());
		m.setUser(server.getUser());
		m.setPassword(password);
		m.setBasePath("/");
		return m;
	}

	private static Set<String> paths(IVirtualFile[] files)
	{
		// A sorted set lets the comparison ignore the order in which the listing returns entries.
		Set<String> result = new TreeSet<String>();
		for (IVirtualFile file : files)
		{
			result.add(file.getAbsolutePath());
		}
		return result;
	}

	@Test
	void listsRecursivelyLeavingCloakedFilesOut() throws Exception
	{
		File home = server.getHome();
		new File(home, "sub/deep").mkdirs();
		new File(home, "hidden").mkdirs();
		for (String name : new String[] { "a.txt", "sub/b.txt", "sub/skip.log", "sub/deep/c.txt", "hidden/d.txt" })
		{
			Files.writeString(new File(home, name).toPath(), name);
		}
		// The name pattern cloaks /sub/skip.log, and cloaking the /hidden folder hides it and
		// everything below it.
		manager.addCloakExpression(".*\\.log");
		manager.addCloakedFile(manager.createVirtualDirectory("/hidden"));
		IVirtualFile base = manager.getBaseFile();

		// The calls show that the second argument descends into folders and the third lets cloaked
		// entries in. Recursive without cloaked gives five paths, top level with cloaked gives
		// three, and both together give all eight.
		assertEquals(Set.of("/a.txt", "/sub", "/sub/b.txt", "/sub/deep", "/sub/deep/c.txt"), paths(manager.getFiles(base,
				true, false)));
		assertEquals(Set.of("/a.txt", "/hidden", "/sub"), paths(manager.getFiles(base, false, true)));
		assertEquals(Set.of("/a.txt", "/hidden", "/hidden/d.txt", "/sub", "/sub/b.txt", "/sub/skip.log", "/sub/deep",
				"/sub/deep/c.txt"), paths(manager.getFiles(base, true, true)));
	}

	@Test
	void transfersRoundTrip() throws Exception
	{
		byte[] data = "hello ftp".getBytes(StandardCharsets.UTF_8);
		IVirtualFile remote = manager.createVirtualFile("/round.txt");
		manager.putStream(new ByteArrayInputStream(data), remote);
		assertArrayEquals(data, Files.readAllBytes(new File(server.getHome(), "round.txt").toPath()));
		assertTrue(remote.exists());

		// Disconnecting first shows that getStream reconnects on its own.
		manager.disconnect();
		assertArrayEquals(data, manager.getStream(remote).readAllBytes());
		File local = File.createTempFile("round", ".txt");
		manager.putToLocalFile(remote, local);
		assertArrayEquals(data, Files.readAllBytes(local.toPath()));
		local.delete();
	}

	@Test
	void createsRenamesAndDeletesFolders() throws Exception
	{
		IVirtualFile folder = manager.createVirtualDirectory("/made");
		assertFalse(folder.exists());
		assertTrue(manager.createLocalDirectory(folder));
		assertTrue(new File(server.getHome(), "made").isDirectory());
		assertTrue(folder.exists());
		// Apache FtpServer answers SITE CHMOD with 502
		assertFalse(folder.setPermissions(0700));
		// The object keeps 0755 because setPermissions stores the new value only when the server
		// agrees.
		assertEquals(0755, folder.getPermissions());

		assertTrue(manager.renameFile(folder, "renamed"));
		// renameFile updates the passed object's path in place, so the later delete reaches the
		// renamed folder.
		assertEquals("/renamed", folder.getAbsolutePath());
		assertTrue(new File(server.getHome(), "renamed").isDirectory());
		assertFalse(new File(server.getHome(), "made").exists());

		assertTrue(manager.deleteFile(folder));
		assertFalse(new File(server.getHome(), "renamed").exists());
		// A new name containing a slash is refused with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> manager.renameFile(folder, "a/b"));
	}

	@Test
	void serializesRestoresAndClonesSettings()
	{
		manager.setPassiveMode(true);
		manager.setTimeOffset(120000);
		manager.setBasePath("/www");
		manager.addCloakedFile(manager.createVirtualDirectory("/www/cache"));
		manager.addCloakExpression(".*\\.bak");
		manager.addCloakExpression("CVS");
		String saved = manager.toSerializableString();

		// Built with a null password, so the restored password can only come from the saved
		// string.
		FtpProVirtualFileManager restored = newManager(null);
		restored.fromSerializableString(saved);
		// Matching the original text shows that nothing was lost in the round trip; the clone must
		// give the same text.
		assertEquals(saved, restored.getHashString());
		assertEquals(server.getPassword(), restored.getPassword());
		assertTrue(restored.getCloakedFiles()[0].isDirectory());
		assertEquals(saved, ((FtpProVirtualFileManager) manager.cloneManager()).getHashString());

		manager.setSavePassword(false);
		restored = newManager(null);
		restored.fromSerializableString(manager.toSerializableString());
		// With saving off, the password field is blanked and comes back as null, while other
		// settings such as the base path survive.
		assertFalse(restored.getSavePassword());
		assertNull(restored.getPassword());
		assertEquals("/www", restored.getBasePath());
	}

	@Test
	void resolvesAnExistingBasePathAndRefusesAMissingOne() throws Exception
	{
		new File(server.getHome(), "www").mkdirs();
		manager.setBasePath("/www/");
		manager.resolveBasePath();
		// The trailing slash is dropped once the folder is found on the server.
		assertEquals("/www", manager.getBasePath());

		manager.setBasePath("/missing");
		assertThrows(VirtualFileManagerException.class, manager::resolveBasePath);
	}

	@Test
	void wrongPasswordFailsWithTheServerReply()
	{
		FtpProVirtualFileManager wrong = newManager("wrong");
		ConnectionException e = assertThrows(ConnectionException.class, wrong::connect);
		// 530 is the FTP reply for a refused login. The server's own text ends the message, and
		// the manager is left unconnected.
		assertEquals(530, ((FTPException) e.getCause()).getReplyCode());
		assertTrue(e.getMessage().endsWith("Authentication failed."), e.getMessage());
		assertFalse(wrong.isConnected());
	}

	@Test
	void worksTheServerTimeOffsetOutUnlessOneIsSet() throws Exception
	{
		manager.setAutoCalculateServerTimeOffset(true);
		long offset = manager.getTimeOffset();
		// An automatic offset is expected to be in whole minutes and within one minute of zero.
		assertEquals(0, offset % 60000);
		assertTrue(Math.abs(offset) <= 60000, "offset " + offset);
		assertEquals(0, server.getHome().list().length, "the temporary file is deleted");

		// With automatic calculation off, getTimeOffset returns the set value unchanged.
		manager.setAutoCalculateServerTimeOffset(false);
		manager.setTimeOffset(3600000);
		assertEquals(3600000, manager.getTimeOffset());

		FtpProVirtualFileManager unreachable = newManager("wrong");
		unreachable.setAutoCalculateServerTimeOffset(true);
		// A login failure while working out the offset surfaces as ConnectionException.
		assertThrows(ConnectionException.class, unreachable::getTimeOffset);
	}

	@Test
	void professionalPluginRefusesToStartWithoutAKey()
	{
		// Expects start to fail with a "not licensed" message when no activation key is available.
		IllegalStateException e = assertThrows(IllegalStateException.class, () -> new SyncingPluginPro()
				.start(HostKit.start()));
		assertTrue(e.getMessage().contains("not licensed"));
	}
}
