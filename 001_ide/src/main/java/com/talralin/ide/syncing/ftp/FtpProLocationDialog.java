package com.talralin.ide.syncing.ftp;

import com.talralin.ide.core.CoreStrings;
import com.talralin.ide.core.DateUtils;
import com.talralin.ide.core.StringUtils;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.ui.SWTUtils;
import com.talralin.ide.core.ui.io.file.VirtualFileManagerLocationDialog;
import com.talralin.ide.core.ui.io.file.VirtualFileManagerLocationDialog.OkButtonSelectionAdapter;
import com.talralin.ide.core.ui.io.file.VirtualFileManagerLocationDialog.TestButtonSelectionAdapter;
import com.talralin.ide.io.ftp.FtpProVirtualFileManager;

import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog that edits an FtpProVirtualFileManager. setItem only accepts that type, and every cast to
 * FtpProVirtualFileManager in this class relies on that.
 */
public class FtpProLocationDialog extends VirtualFileManagerLocationDialog
{
	private Group _remoteInfoGroup;
	private Text _siteName;
	private Label _nicknameLabel;
	private Text _basePath;
	private Text _password;
	private Text _username;
	private Text _server;
	private Text _port;
	private Button _saveButton;
	private Button _usePassiveModeButton;
	private Composite _progressPartContainer;
	private Button _cancelButton;
	private Button _okButton;
	private Button _test;

	private Group _timeOffsetGroup;
	private Button _useTimeOffsetButton;
	private Button _resetOffsetButton;
	private Label _offsetTimeLabel;

	protected Object result;

	/**
	 * FtpProLocationDialog constructor.
	 * 
	 * @param parent
	 */
	public FtpProLocationDialog(Shell parent)
	{
		this(parent, SWT.NONE);
	}

	/**
	 * FtpProLocationDialog constructor.
	 * 
	 * @param parent
	 * @param style
	 */
	public FtpProLocationDialog(Shell parent, int style)
	{
		super(parent, style);
	}

	/**
	 * open function, creates contents, and does the layout.
	 */
	public IVirtualFileManager open()
	{
		// Blocks in the event loop until the shell is disposed, then returns the current item.
		// setItem must be called before this.
		createContents();
		shell.layout();
		Display display = getParent().getDisplay();
		SWTUtils.centerAndPack(shell, getParent());
		shell.open();
		while (!shell.isDisposed())
		{
			// run the event loop as long as the window is open
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return getItem();

	}

	/**
	 * Creates all contents of the dialog box. This method performs all the physical layout work.
	 */
	protected void createContents()
	{
		// shell window configuration --------------------------------
		// modal dialog shell
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		// attach our empty close listener
		addCloseBoxListener(shell);

		GridLayout shellLayout = new GridLayout();
		shellLayout.marginRight = 10;
		shellLayout.marginLeft = 10;
		shellLayout.marginTop = 10;
		shellLayout.marginBottom = 10;
		shellLayout.numColumns = 2;
		shellLayout.verticalSpacing = 10;
		shellLayout.horizontalSpacing = 10;

		shell.setLayout(shellLayout);
		shell.setSize(407, 520);

		shell.setText(Messages.FtpLocationDialog_FTPSiteConfiguration);

		// Site name, nickname label and text box ---------------
		_nicknameLabel = new Label(shell, SWT.NONE);
		_nicknameLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_SiteName));
		_siteName = new Text(shell, SWT.BORDER);
		GridData siteNameData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		siteNameData.widthHint = 296;
		_siteName.setLayoutData(siteNameData);

		// Remote info group ---------------
		_remoteInfoGroup = new Group(shell, SWT.NONE);
		_remoteInfoGroup.setText(Messages.FtpLocationDialog_RemoteInfo);
		GridData remoteInfoGroupData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		remoteInfoGroupData.widthHint = 236;
		_remoteInfoGroup.setLayoutData(remoteInfoGroupData);
		GridLayout remoteInfoGroupLayout = new GridLayout();
		remoteInfoGroupLayout.horizontalSpacing = 10;
		remoteInfoGroupLayout.verticalSpacing = 10;
		remoteInfoGroupLayout.numColumns = 3;
		_remoteInfoGroup.setLayout(remoteInfoGroupLayout);

		// server label and textbox
		Label serverLabel = new Label(_remoteInfoGroup, SWT.NONE);
		serverLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_Server));
		_server = new Text(_remoteInfoGroup, SWT.BORDER);
		// Spans two columns so that the label and text fill the group's three-column row.
		_server.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// remote base folder or path label and textbox
		Label remoteFolderLabel = new Label(_remoteInfoGroup, SWT.NONE);
		remoteFolderLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_RemotePath));
		_basePath = new Text(_remoteInfoGroup, SWT.BORDER);
		_basePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// port label, numeric textbox
		Label portLabel = new Label(_remoteInfoGroup, SWT.NONE);
		portLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_Port));
		_port = new Text(_remoteInfoGroup, SWT.BORDER);
		GridData portData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		portData.widthHint = 50;
		_port.setLayoutData(portData);
		// Empty filler for the third column of the port row, so the username row starts on a new
		// line.
		new Label(_remoteInfoGroup, SWT.NONE);

		// username label and textbox
		Label loginLabel = new Label(_remoteInfoGroup, SWT.NONE);
		loginLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_UserName));
		_username = new Text(_remoteInfoGroup, SWT.BORDER);
		GridData usernameData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		usernameData.widthHint = 123;
		_username.setLayoutData(usernameData);

		// test button
		_test = new Button(_remoteInfoGroup, SWT.NONE);
		// The test button takes the third column of the username row.
		_test.addSelectionListener(new TestButtonSelectionAdapter(this));
		GridData testData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		_test.setLayoutData(testData);
		_test.setText(Messages.FtpLocationDialog_Test);

		// password label and textbox
		Label passwordLabel = new Label(_remoteInfoGroup, SWT.NONE);
		passwordLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_Password));
		_password = new Text(_remoteInfoGroup, SWT.BORDER);
		GridData passwordData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		passwordData.widthHint = 136;
		_password.setLayoutData(passwordData);

		// save button, to save the password or not
		_saveButton = new Button(_remoteInfoGroup, SWT.CHECK);
		_saveButton.setText(Messages.FtpLocationDialog_Save);
		// Checked by default. setInitialFieldValues later replaces this with the item's
		// save-password flag.
		_saveButton.setSelection(true);

		// Time Offset group ---------------
		_timeOffsetGroup = new Group(shell, SWT.NONE);
		_timeOffsetGroup.setText(Messages.FtpLocationDialog_ServerTimeSettings);
		GridData timeOffsetGroupData = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		timeOffsetGroupData.widthHint = 236;
		_timeOffsetGroup.setLayoutData(timeOffsetGroupData);
		GridLayout timeOffsetGroupLayout = new GridLayout();
		timeOffsetGroupLayout.horizontalSpacing = 10;
		timeOffsetGroupLayout.verticalSpacing = 10;
		timeOffsetGroupLayout.numColumns = 3;
		_timeOffsetGroup.setLayout(timeOffsetGroupLayout);

		// Explanation
		Label explanationLabel = new Label(_timeOffsetGroup, SWT.WRAP);
		// Spans all three columns so the wrapped text sits on its own row.
		GridData gridDataExplanation = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gridDataExplanation.widthHint = 352;
		explanationLabel.setText(Messages.FtpLocationDialog_TurningThisOnIssuesWithFileModification);
		explanationLabel.setLayoutData(gridDataExplanation);

		// Calculate time offset checkbox
		_useTimeOffsetButton = new Button(_timeOffsetGroup, SWT.CHECK);
		_useTimeOffsetButton.setLayoutData(new GridData());
		_useTimeOffsetButton.setText(Messages.FtpLocationDialog_CalculateTimeOffset);
		GridData gridDataUseTimeOffsetButton = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		_useTimeOffsetButton.setLayoutData(gridDataUseTimeOffsetButton);

		// Current offset, label/ offset text box
		Label currentOffsetLabel = new Label(_timeOffsetGroup, SWT.NONE);
		currentOffsetLabel.setText(StringUtils.makeFormLabel(Messages.FtpLocationDialog_CurrentOffset));
		_offsetTimeLabel = new Label(_timeOffsetGroup, SWT.NONE);
		_offsetTimeLabel.setText(""); //$NON-NLS-1$
		_resetOffsetButton = new Button(_timeOffsetGroup, SWT.NONE);
		_resetOffsetButton.setText(Messages.FtpLocationDialog_ResetOffset);
		GridData gridDataResetOffsetButton = new GridData(SWT.END, SWT.CENTER, false, false);
		_resetOffsetButton.setLayoutData(gridDataResetOffsetButton);
		_resetOffsetButton.addSelectionListener(new ResetOffsetButtonSelectionAdapter());

		// Progress part ---------------
		_progressPartContainer = new Composite(shell, SWT.NONE);
		_progressPartContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		GridLayout progressPartLayout = new GridLayout();
		progressPartLayout.verticalSpacing = 0;
		progressPartLayout.marginWidth = 0;
		progressPartLayout.marginHeight = 1;
		progressPartLayout.horizontalSpacing = 1;
		progressPartLayout.numColumns = 2;
		_progressPartContainer.setLayout(progressPartLayout);
		// Spacer ---------------
		new Label(shell, SWT.NONE);
		// buttons at bottom ---------------
		Composite buttonComposite = new Composite(shell, SWT.NONE);
		buttonComposite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.marginHeight = 0;
		buttonLayout.numColumns = 2;
		buttonComposite.setLayout(buttonLayout);
		_okButton = new Button(buttonComposite, SWT.NONE);
		_okButton.addSelectionListener(new OkButtonSelectionAdapter(this));
		// Pressing Enter anywhere in the shell triggers OK.
		shell.setDefaultButton(_okButton);
		_okButton.setText(CoreStrings.OK);

		// -------------- passive mode row, placed after the login/password entries
		new Label(_remoteInfoGroup, SWT.NONE);

		// checkbox for passive mode
		_usePassiveModeButton = new Button(_remoteInfoGroup, SWT.CHECK);
		// Widgets join a grid in creation order. This row is created after the password row, so it
		// appears below it even though it is built after the OK button.
		_usePassiveModeButton.setSelection(true);
		_usePassiveModeButton.setText(Messages.FtpLocationDialog_UsePassiveMode);

		// spacer after the passive mode checkbox
		new Label(_remoteInfoGroup, SWT.NONE);

		// Created after OK inside buttonComposite, so Cancel sits to the right of OK.
		_cancelButton = new Button(buttonComposite, SWT.NONE);
		_cancelButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleCancel();
			}
		});
		_cancelButton.setText(CoreStrings.CANCEL);

		// ---------------- END -------------------

		setInitialFieldValues();

	}

	/**
	 * Checks that the required fields are filled in.
	 * 
	 * @return true if site name, server and user name are set and the port is a number
	 */
	protected boolean validateFields()
	{
		// All fields are checked every time, and the result is false if any one of them is empty or
		// the port is not a number.
		boolean invalid = false;

		if (!SWTUtils.testWidgetValue(_siteName))
		{
			invalid = true;
		}
		if (!SWTUtils.testWidgetValue(_server))
		{
			invalid = true;
		}
		if (!SWTUtils.testWidgetValue(_username))
		{
			invalid = true;
		}
		// the port must be a number
		if (!SWTUtils.testPortValue(_port))
		{
			invalid = true;
		}

		// the password may be left empty

		return !invalid;
	}

	/**
	 * Fills the fields from the current item.
	 */
	protected void setInitialFieldValues()
	{
		// The cast holds because setItem rejects any other manager type.
		FtpProVirtualFileManager ftp = (FtpProVirtualFileManager) getItem();

		SWTUtils.setFieldWithDefaultValue(_basePath, ""); //$NON-NLS-1$
		SWTUtils.setFieldWithDefaultValue(_port, "21"); //$NON-NLS-1$

		SWTUtils.setTextWidgetValue(_siteName, ftp.getNickName());

		if (ftp.getSavePassword())
		{
			SWTUtils.setTextWidgetValue(_password, ftp.getPassword());
		}
		else
		{
			SWTUtils.setTextWidgetValue(_password, ""); //$NON-NLS-1$
			// When the password is not saved, the field starts empty and disabled.
			_password.setEnabled(false);
		}

		SWTUtils.setTextWidgetValue(_username, ftp.getUser());
		SWTUtils.setTextWidgetValue(_server, ftp.getServer());
		SWTUtils.setTextWidgetValue(_basePath, ftp.getBasePath());
		// This always overwrites the port field with the item's port, replacing the "21" default
		// set above.
		SWTUtils.setTextWidgetValue(_port, String.valueOf(ftp.getPort()));

		if (!isNewItem())
		{
			// New items keep the default of passive mode checked.
			_usePassiveModeButton.setSelection(ftp.getPassiveMode());
		}

		SWTUtils.setTextAsPassword(_password);
		SWTUtils.linkButtonAndField(_saveButton, _password, true);
		_saveButton.setSelection(ftp.getSavePassword());

		// Create the progress monitor part,
		GridLayout layout = new GridLayout();
		// Built here because the progress container exists only after createContents has laid it
		// out.
		progressMonitorPart = new ProgressMonitorPart(_progressPartContainer, layout);
		progressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		_progressPartContainer.setVisible(true);

		// Set checkbox/ offset values
		_useTimeOffsetButton.setSelection(ftp.isAutoCalculateServerTimeOffset());
		// Reading the offset can raise ConnectionException. In that case the label falls back to
		// showing zero seconds.
		try
		{
			_offsetTimeLabel.setText(DateUtils.getTimeOffsetString(ftp.getTimeOffset()));
		}
		catch (ConnectionException e)
		{
			_offsetTimeLabel.setText(Messages.FtpLocationDialog_ZeroSeconds);
		}

		_siteName.selectAll();
		_siteName.setFocus(); // focus on the site nickname

		// Tab order inside the group. The save checkbox is not in the list, so tabbing skips it.
		Control[] tabControl = new Control[] { _server, _basePath, _port, _username, _password, _test,
				_usePassiveModeButton };
		_remoteInfoGroup.setTabList(tabControl);
	}

	/**
	 * Writes the field values back to the current item.
	 */
	protected void setUpdatedValues()
	{
		FtpProVirtualFileManager ftp = (FtpProVirtualFileManager) getItem();
		// Only the nickname is trimmed. The other text fields are stored exactly as typed.
		ftp.setNickName(_siteName.getText().trim());

		ftp.setSavePassword(_saveButton.getSelection());

		// The password is kept only when saving is checked. Otherwise it is set to null.
		if (_saveButton.getSelection())
		{
			ftp.setPassword(_password.getText());
		}
		else
		{
			ftp.setPassword(null);
		}

		ftp.setUser(_username.getText());
		ftp.setServer(_server.getText());
		// validateFields has checked that the port is a number
		ftp.setPort(Integer.valueOf(_port.getText().trim()).intValue());

		ftp.setPassiveMode(_usePassiveModeButton.getSelection());
		ftp.setAutoCalculateServerTimeOffset(_useTimeOffsetButton.getSelection());

		// only set the base path when one was entered
		if (_basePath.getText() != null && !_basePath.getText().equals("")) //$NON-NLS-1$
		{
			ftp.setBasePath(_basePath.getText());
		}
	}

	/**
	 * 
	 * @param vfm
	 * @throws IllegalArgumentException
	 *             if vfm is not an FTP virtual file manager
	 * @see com.talralin.ide.core.ui.io.file.VirtualFileManagerLocationDialog#setItem(IVirtualFileManager, boolean)
	 */
	public void setItem(IVirtualFileManager vfm, boolean isNewItem)
	{
		// A null vfm also fails instanceof, so it throws the same exception.
		if (!(vfm instanceof FtpProVirtualFileManager))
		{
			throw new IllegalArgumentException(Messages.FtpLocationDialog_CanOnlyAcceptManagerItems);
		}
		super.setItem(vfm, isNewItem);
	}

	/**
	 * Resets the cached server time offset and shows the new value.
	 */
	protected class ResetOffsetButtonSelectionAdapter extends SelectionAdapter
	{
		public ResetOffsetButtonSelectionAdapter()
		{
		}

		/**
		 * widgetSelected
		 * 
		 * @param e
		 */
		public void widgetSelected(SelectionEvent e)
		{
			FtpProVirtualFileManager ftp = (FtpProVirtualFileManager) getItem();
			// The cached offset is cleared before reading, so the label shows the value obtained
			// after the reset. On ConnectionException it shows zero seconds, as the initial fill
			// does.
			ftp.resetTimeOffsetCache();
			try
			{
				_offsetTimeLabel.setText(DateUtils.getTimeOffsetString(ftp.getTimeOffset()));
			}
			catch (ConnectionException ex)
			{
				_offsetTimeLabel.setText(Messages.FtpLocationDialog_ZeroSeconds);
			}
		}
	}

}
