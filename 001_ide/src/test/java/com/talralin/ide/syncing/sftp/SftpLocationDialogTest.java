/*
 * Drives SftpLocationDialog against an embedded SFTP server started once per class, in the same
 * way as the FTP dialog test: each test builds a site item for that server, opens the dialog,
 * scripts its shell and checks the item afterwards. It covers required fields, OK writing widgets
 * back, the Test and Reset Offset buttons, and Cancel.
 */
package com.talralin.ide.syncing.sftp;

import static com.talralin.ide.syncing.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.talralin.host.EmbeddedSftpServer;
import com.talralin.ide.core.CoreStrings;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.io.sftp.SftpProtocolManager;
import com.talralin.ide.io.sftp.SftpVirtualFileManager;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SftpLocationDialogTest
{
	static EmbeddedSftpServer server = new EmbeddedSftpServer();

	@BeforeAll
	static void start() throws Exception
	{
		server.start();
	}

	@AfterAll
	static void stop()
	{
		server.stop();
	}

	static SftpVirtualFileManager site()
	{
		SftpVirtualFileManager sftp = (SftpVirtualFileManager) SftpProtocolManager.getInstance().createFileManager(false);
		sftp.setNickName("site");
		sftp.setServer(EmbeddedSftpServer.HOST);
		sftp.setPort(server.getPort());
		sftp.setUser(server.getUser());
		sftp.setPassword(server.getPassword());
		// The base path starts at the root; the first test replaces it with /www before opening.
		sftp.setBasePath("/");
		return sftp;
	}

	static IVirtualFileManager open(IVirtualFileManager item, boolean isNew)
	{
		SftpLocationDialog dialog = new SftpLocationDialog(PARENT);
		dialog.setItem(item, isNew);
		return dialog.open();
	}

	@Test
	void okRefusesEmptyRequiredFieldsThenStoresEveryField()
	{
		SftpVirtualFileManager sftp = site();
		sftp.setBasePath("/www");
		IVirtualFileManager result = run(() -> open(sftp, false), s -> {
			List<Text> t = find(s, Text.class); // site name, server, path, port, user, password
			assertEquals("/www", t.get(2).getText());
			t.get(3).setText("");
			t.get(4).setText("");
			// Only Port and User name are emptied, so only they are listed, and the shell stays
			// open.
			assertEquals("Please fill in the required fields: Port, User name", clickForMessage(button(s, CoreStrings.OK)));
			assertFalse(s.isDisposed());

			t.get(0).setText(" Renamed ");
			t.get(1).setText("sftp.example.org");
			// Clearing the path leaves the base path at /www, as checked below.
			t.get(2).setText("");
			t.get(3).setText("2222");
			t.get(4).setText("bob");
			select(button(s, Messages.SftpLocationDialog_Save), false);
			assertFalse(t.get(5).getEnabled());
			select(button(s, Messages.SftpLocationDialog_CalculateTimeOffsetAuto), true);
			click(button(s, CoreStrings.OK));
		});
		assertSame(sftp, result);
		assertEquals("Renamed", sftp.getNickName());
		assertEquals("sftp.example.org", sftp.getServer());
		assertEquals(2222, sftp.getPort());
		assertEquals("bob", sftp.getUser());
		assertFalse(sftp.getSavePassword());
		assertNull(sftp.getPassword());
		assertTrue(sftp.isAutoCalculateServerTimeOffset());
		assertEquals("/www", sftp.getBasePath());
	}

	@Test
	void testReachesTheServerResetRecalculatesAndCancelLeavesTheItem() throws Exception
	{
		SftpVirtualFileManager sftp = site();
		sftp.setAutoCalculateServerTimeOffset(true);
		// 3600000 ms is one hour, shown as the label 1 h until Reset Offset replaces it.
		sftp.setTimeOffset(3600000);
		assertNull(run(() -> open(sftp, false), s -> {
			Text password = find(s, Text.class).get(5);
			assertTrue(clickForMessage(button(s, Messages.SftpLocationDialog_Test)).contains("Successfully connected to site"));
			password.setText("wrong");
			// A wrong password gives an authentication failure message rather than a connection
			// failure.
			assertTrue(clickForMessage(button(s, Messages.SftpLocationDialog_Test)).contains("Auth fail"));

			assertTrue(labels(s).contains("1 h"));
			click(button(s, Messages.SftpLocationDialog_ResetOffset));
			assertFalse(labels(s).contains("1 h"));
			click(button(s, CoreStrings.CANCEL));
		}));
		// Cancel keeps the stored password, while the reset offset stays on the item within one
		// second of zero, a tighter bound than the FTP test's one minute.
		assertEquals(server.getPassword(), sftp.getPassword());
		assertTrue(Math.abs(sftp.getTimeOffset()) <= 1000);
	}
}
