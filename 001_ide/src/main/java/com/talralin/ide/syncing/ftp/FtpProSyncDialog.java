/*
 * Shows a modal dialog asking whether to upload or download and returns the choice as an
 * FtpProSyncOptions. open builds the shell through createContents, runs the event loop until the
 * shell is disposed, then returns the options field, which the Sync and Cancel handlers set just
 * before closing the shell. On a new dialog a null result means Cancel was pressed or the window
 * was closed without pressing Sync.
 */
package com.talralin.ide.syncing.ftp;

import com.talralin.ide.core.CoreStrings;
import com.talralin.ide.core.StringUtils;
import com.talralin.ide.core.ui.SWTUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FtpProSyncDialog extends Dialog
{
	private String message;
	private FtpProSyncOptions options;

	public FtpProSyncDialog(Shell parent)
	{
		this(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
	}

	public FtpProSyncDialog(Shell parent, int style)
	{
		super(parent, style);
		setText(Messages.FtpSyncDialog_InputDialog);
		setMessage(StringUtils.makeFormLabel(Messages.FtpSyncDialog_PleaseEnterValue));
	}

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	/**
	 * Blocks the caller until the shell is disposed, so the returned value is whatever a button
	 * handler last stored in options.
	 */
	public FtpProSyncOptions open()
	{
		Shell shell = new Shell(getParent(), getStyle());
		shell.setText(getText());
		createContents(shell);
		shell.pack();
		Display display = getParent().getDisplay();
		SWTUtils.centerAndPack(shell, getParent());
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}

		return options;
	}

	private void createContents(final Shell shell)
	{
		shell.setLayout(new GridLayout(1, false));

		// Both radio buttons have the shell as parent, so SWT keeps exactly one of them selected;
		// the first, upload, starts selected.
		final Button[] radios = new Button[2];
		radios[0] = new Button(shell, SWT.RADIO);
		radios[0].setSelection(true);
		radios[0].setText(Messages.FtpSyncDialog_UploadTransmitFiles);
		radios[0].setBounds(10, 5, 75, 30);

		radios[1] = new Button(shell, SWT.RADIO);
		radios[1].setText(Messages.FtpSyncDialog_DownloadTransmitFiles);
		radios[1].setBounds(10, 30, 75, 30);

		final Button crc = new Button(shell, SWT.CHECK);
		crc.setText(Messages.FtpSyncDialog_UseCRC);
		crc.setSelection(false);
		crc.setLayoutData(new GridData());
		crc.setEnabled(false);

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText(Messages.FtpSyncDialog_Sync);
		GridData data = new GridData();
		ok.setLayoutData(data);
		ok.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// A new options object is built on each Sync press, and _upload ends up false only
				// when the download radio is the selected one.
				options = new FtpProSyncOptions();
				options._upload = radios[0].getSelection();
				shell.close();
			}
		});

		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText(CoreStrings.CANCEL);
		data = new GridData();
		cancel.setLayoutData(data);
		cancel.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				// Clearing options makes open return null for a cancel, even if an earlier Sync
				// had stored a result.
				options = null;
				shell.close();
			}
		});
		shell.setDefaultButton(ok);
	}
}
