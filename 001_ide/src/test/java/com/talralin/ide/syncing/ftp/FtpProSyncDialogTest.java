/*
 * Checks that FtpProSyncDialog returns options with upload chosen by default, with upload off once
 * download is picked, and null on Cancel.
 */
package com.talralin.ide.syncing.ftp;

import static com.talralin.ide.syncing.DialogDriver.*;
import static org.junit.jupiter.api.Assertions.*;

import com.talralin.ide.core.CoreStrings;

import org.junit.jupiter.api.Test;

class FtpProSyncDialogTest
{
	@Test
	void choosesUploadOrDownloadOrNothing()
	{
		FtpProSyncOptions up = run(() -> new FtpProSyncDialog(PARENT).open(),
				s -> click(button(s, Messages.FtpSyncDialog_Sync)));
		assertTrue(up._upload);

		FtpProSyncOptions down = run(() -> new FtpProSyncDialog(PARENT).open(), s -> {
			// The direction buttons are toggled one by one, so upload must be cleared as download
			// is set.
			select(button(s, Messages.FtpSyncDialog_UploadTransmitFiles), false);
			select(button(s, Messages.FtpSyncDialog_DownloadTransmitFiles), true);
			click(button(s, Messages.FtpSyncDialog_Sync));
		});
		assertFalse(down._upload);

		assertNull(run(() -> new FtpProSyncDialog(PARENT).open(), s -> click(button(s, CoreStrings.CANCEL))));
	}
}
