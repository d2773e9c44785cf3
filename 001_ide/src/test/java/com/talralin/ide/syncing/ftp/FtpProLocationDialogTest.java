/*
 * Drives FtpProLocationDialog against an embedded FTP server started once per class. Each test
 * builds a site item aimed at that server, opens the dialog on it, scripts the shell through the
 * dialog driver and then checks what the item holds. One test covers required fields and OK
 * writing every widget back to the item; the other covers Test, Reset Offset and Cancel.
 */
package com.talralin.ide.syncing.ftp;

import static com.talralin.ide.syncing.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.talralin.host.EmbeddedFtpServer;
import com.talralin.ide.core.CoreStrings;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.io.ftp.FtpProVirtualFileManager;
import com.talralin.ide.io.ftp.FtpProtocolManager;

import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class FtpProLocationDialogTest
{
	static EmbeddedFtpServer server = new EmbeddedFtpServer();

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

	static FtpProVirtualFileManager site()
	{
		// Each call builds a fresh item, so no test sees another's edits.
		FtpProVirtualFileManager ftp = (FtpProVirtualFileManager) FtpProtocolManager.getInstance().createFileManager(false);
		ftp.setNickName("site");
		ftp.setServer(EmbeddedFtpServer.HOST);
		ftp.setPort(server.getPort());
		ftp.setUser(server.getUser());
		ftp.setPassword(server.getPassword());
		ftp.setPassiveMode(true);
		return ftp;
	}

	static IVirtualFileManager open(IVirtualFileManager item, boolean isNew)
	{
		FtpProLocationDialog dialog = new FtpProLocationDialog(PARENT);
		// setItem must come before open; false edits an existing site.
		dialog.setItem(item, isNew);
		return dialog.open();
	}

	@Test
	void okRefusesEmptyRequiredFieldsThenStoresEveryField()
	{
		FtpProVirtualFileManager ftp = site();
		ftp.setBasePath("/www");
		IVirtualFileManager result = run(() -> open(ftp, false), s -> {
			List<Text> t = find(s, Text.class); // site name, server, path, port, user, password
			assertEquals("/www", t.get(2).getText());
			t.get(0).setText("");
			t.get(1).setText(" ");
			t.get(3).setText("2l");
			// A blank site name, a whitespace-only server and the non-numeric port 2l each count
			// as missing, and the shell stays open after the message.
			assertEquals("Please fill in the required fields: Site name, Server, Port", clickForMessage(button(s, CoreStrings.OK)));
			assertFalse(s.isDisposed());

			t.get(0).setText(" Renamed ");
			t.get(1).setText("ftp.example.org");
			// Clearing the path leaves the base path at /www, as checked below.
			t.get(2).setText("");
			t.get(3).setText("2121");
			t.get(4).setText("bob");
			select(button(s, Messages.FtpLocationDialog_Save), false);
			assertFalse(t.get(5).getEnabled());
			select(button(s, Messages.FtpLocationDialog_UsePassiveMode), false);
			select(button(s, Messages.FtpLocationDialog_CalculateTimeOffset), true);
			click(button(s, CoreStrings.OK));
		});
		assertSame(ftp, result);
		assertEquals("Renamed", ftp.getNickName());
		assertEquals("ftp.example.org", ftp.getServer());
		assertEquals(2121, ftp.getPort());
		assertEquals("bob", ftp.getUser());
		assertFalse(ftp.getSavePassword());
		assertNull(ftp.getPassword());
		assertFalse(ftp.getPassiveMode());
		assertTrue(ftp.isAutoCalculateServerTimeOffset());
		assertEquals("/www", ftp.getBasePath());
	}

	@Test
	void testReachesTheServerResetRecalculatesAndCancelLeavesTheItem() throws Exception
	{
		FtpProVirtualFileManager ftp = site();
		ftp.setAutoCalculateServerTimeOffset(true);
		// 3600000 ms is one hour, which the dialog shows as the label 1 h until Reset Offset
		// replaces it.
		ftp.setTimeOffset(3600000);
		assertNull(run(() -> open(ftp, false), s -> {
			Text password = find(s, Text.class).get(5);
			assertTrue(clickForMessage(button(s, Messages.FtpLocationDialog_Test)).contains("Successfully connected to site"));
			password.setText("wrong");
			assertTrue(clickForMessage(button(s, Messages.FtpLocationDialog_Test)).contains("Unable to connect"));

			assertTrue(labels(s).contains("1 h"));
			click(button(s, Messages.FtpLocationDialog_ResetOffset));
			assertFalse(labels(s).contains("1 h"));
			click(button(s, CoreStrings.CANCEL));
		}));
		// Cancel keeps the stored password although the field was changed, but the offset set by
		// Reset stays on the item, landing within one minute of zero.
		assertEquals(server.getPassword(), ftp.getPassword());
		assertTrue(Math.abs(ftp.getTimeOffset()) <= 60000);
	}
}
