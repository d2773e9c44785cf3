/*
 * Builds and runs a modal SWT dialog that shows and edits the connection settings of an SFTP file
 * manager item: site name, server, remote path, port, username, an optionally saved password and
 * the server time offset settings. open calls createContents, which lays out the widgets and ends
 * by filling them from the item in setInitialFieldValues, then pumps the event loop until the
 * shell is disposed and returns the item. setItem must be given an SftpVirtualFileManager first,
 * because every later cast of getItem assumes that type. setUpdatedValues copies the widgets back
 * into the item and relies on validateFields having accepted the port as a number.
 */
package com.talralin.ide.syncing.sftp;

import com.talralin.ide.core.CoreStrings;
import com.talralin.ide.core.DateUtils;
import com.talralin.ide.core.StringUtils;
import com.talralin.ide.core.io.ConnectionException;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.ui.SWTUtils;
import com.talralin.ide.core.ui.io.file.VirtualFileManagerLocationDialog;
import com.talralin.ide.io.sftp.SftpVirtualFileManager;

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
 * Dialog that edits an SftpVirtualFileManager.
 */
@SuppressWarnings("restriction")
public class SftpLocationDialog extends VirtualFileManagerLocationDialog
{
	private Group		_remoteInfoGroup;
	private Text		_siteName;
	private Label		_nicknameLabel;
	private Text		_password;
	private Text		_username;
	private Text		_server;
	private Text		_basePath;
	private Text		_port;
	private Button		_saveButton;
	private Button		_test;
	private Group _timeOffsetGroup;
	private Button _useTimeOffsetButton;
	private Button _resetOffsetButton;
	/**
	 * Shows the item's current server time offset; set in setInitialFieldValues and refreshed by
	 * the reset offset button.
	 */
	private Label _offsetTimeLabel;
	protected Object	result;

	/**
	 * @param parent
	 * @param style
	 */
	public SftpLocationDialog(Shell parent, int style)
	{
		super(parent, style);
	}

	/**
	 * SftpLocationDialog
	 * 
	 * @param parent
	 */
	public SftpLocationDialog(Shell parent)
	{
		this(parent, SWT.NONE);
	}

	/**
	 * Blocks the caller until the shell is disposed, then returns the item held by the dialog,
	 * with whatever changes were written to it while the dialog was open.
	 */
	public IVirtualFileManager open()
	{
		// The shell is created inside createContents, so this must run before any use of shell
		// below.
		createContents();
		shell.layout();
		Display display = getParent().getDisplay();
		SWTUtils.centerAndPack(shell, getParent());
		shell.open();
		// Standard SWT modal loop: dispatch pending events, and sleep when none are waiting, until
		// the shell goes away.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return getItem();
	}

	protected void createContents()
	{
		// APPLICATION_MODAL blocks input to the application's other windows while the dialog is
		// open.
		shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		addCloseBoxListener(shell);

		GridLayout gridLayout = new GridLayout();
		gridLayout.marginRight = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginTop = 10;
		gridLayout.marginBottom = 10;
		// Two shell columns: a label or filler on the left and its field on the right; the groups
		// and the progress container span both.
		gridLayout.numColumns = 2;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;

		shell.setLayout(gridLayout);
		shell.setSize(403, 503);
		shell.setText(Messages.SftpLocationDialog_SFTPSiteConfiguration);

		_nicknameLabel = new Label(shell, SWT.NONE);
		_nicknameLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_SiteName));

		_siteName = new Text(shell, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		gridData.widthHint = 296;
		_siteName.setLayoutData(gridData);

		_remoteInfoGroup = new Group(shell, SWT.NONE);
		_remoteInfoGroup.setText(Messages.SftpLocationDialog_RemoteInfo);
		GridData gridDataRemoteInfo = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gridDataRemoteInfo.widthHint = 236;
		_remoteInfoGroup.setLayoutData(gridDataRemoteInfo);
		GridLayout gridLayoutRemoteInfo = new GridLayout();
		gridLayoutRemoteInfo.horizontalSpacing = 10;
		gridLayoutRemoteInfo.verticalSpacing = 10;
		// Three columns per row: a label, a field, and a third cell for the test button, the save
		// checkbox or a filler; server and remote path span the last two cells.
		gridLayoutRemoteInfo.numColumns = 3;
		_remoteInfoGroup.setLayout(gridLayoutRemoteInfo);

		Label hostLabel = new Label(_remoteInfoGroup, SWT.NONE);
		hostLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_Server));

		_server = new Text(_remoteInfoGroup, SWT.BORDER);
		_server.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label remoteFolderLabel = new Label(_remoteInfoGroup, SWT.NONE);
		remoteFolderLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_RemotePath));

		_basePath = new Text(_remoteInfoGroup, SWT.BORDER);
		_basePath.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Label portLabel = new Label(_remoteInfoGroup, SWT.NONE);
		portLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_Port));

		_port = new Text(_remoteInfoGroup, SWT.BORDER);
		GridData gridDataPort = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		gridDataPort.widthHint = 50;
		_port.setLayoutData(gridDataPort);

		// Empty filler for the third cell of the port row, so the username label starts a new row.
		new Label(_remoteInfoGroup, SWT.NONE);

		Label loginLabel = new Label(_remoteInfoGroup, SWT.NONE);
		loginLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_Username));

		_username = new Text(_remoteInfoGroup, SWT.BORDER);
		GridData gridDataUsername = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataUsername.widthHint = 123;
		_username.setLayoutData(gridDataUsername);

		_test = new Button(_remoteInfoGroup, SWT.NONE);
		_test.addSelectionListener(new TestButtonSelectionAdapter(this));
		GridData gridDataTest = new GridData(SWT.FILL, SWT.CENTER, false, false);
		_test.setLayoutData(gridDataTest);
		_test.setText(Messages.SftpLocationDialog_Test);

		Label passwordLabel = new Label(_remoteInfoGroup, SWT.NONE);
		passwordLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_Password));

		_password = new Text(_remoteInfoGroup, SWT.BORDER);
		GridData gridDataPassword = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridDataPassword.widthHint = 136;
		_password.setLayoutData(gridDataPassword);

		_saveButton = new Button(_remoteInfoGroup, SWT.CHECK);
		_saveButton.setText(Messages.SftpLocationDialog_Save);
		// Only an initial state; setInitialFieldValues overwrites it with the item's save-password
		// flag.
		_saveButton.setSelection(true);
		
		_timeOffsetGroup = new Group(shell, SWT.NONE);
		_timeOffsetGroup.setText(Messages.SftpLocationDialog_ServerTimeSettings);
		GridData gridDataTimeOffset = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gridDataTimeOffset.widthHint = 236;
		_timeOffsetGroup.setLayoutData(gridDataTimeOffset);
		GridLayout gridLayoutTimeOffset = new GridLayout();
		gridLayoutTimeOffset.horizontalSpacing = 10;
		gridLayoutTimeOffset.verticalSpacing = 10;
		gridLayoutTimeOffset.numColumns = 3;
		_timeOffsetGroup.setLayout(gridLayoutTimeOffset);

		Label explanationLabel = new Label(_timeOffsetGroup, SWT.WRAP);
		GridData gridDataExplanation = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gridDataExplanation.widthHint = 352;
		explanationLabel.setText(Messages.SftpLocationDialog_TurningThisOnFileModificationIssues);
		explanationLabel.setLayoutData(gridDataExplanation);
		
		_useTimeOffsetButton = new Button(_timeOffsetGroup, SWT.CHECK);
		_useTimeOffsetButton.setLayoutData(new GridData());
		_useTimeOffsetButton.setText(Messages.SftpLocationDialog_CalculateTimeOffsetAuto);
		_useTimeOffsetButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Label offsetLabel = new Label(_timeOffsetGroup, SWT.NONE);
		offsetLabel.setText(StringUtils.makeFormLabel(Messages.SftpLocationDialog_CurrentOffset));
		
		_offsetTimeLabel = new Label(_timeOffsetGroup, SWT.NONE);
		_offsetTimeLabel.setText(""); //$NON-NLS-1$
		// the real offset text is set in setInitialFieldValues
		
		_resetOffsetButton = new Button(_timeOffsetGroup, SWT.NONE);
		_resetOffsetButton.setText(Messages.SftpLocationDialog_ResetOffset);
		GridData gridDataResetOffsetButton = new GridData(SWT.END, SWT.CENTER, false, false);
		_resetOffsetButton.setLayoutData(gridDataResetOffsetButton);
		_resetOffsetButton.addSelectionListener(new ResetOffsetButtonSelectionAdapter());
		
		Composite progressPartContainer = new Composite(shell, SWT.NONE);
		progressPartContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		progressPartContainer.setLayout(new GridLayout());

		GridLayout gridLayoutProgress = new GridLayout();
		gridLayoutProgress.verticalSpacing = 0;
		gridLayoutProgress.marginWidth = 0;
		gridLayoutProgress.marginHeight = 1;
		gridLayoutProgress.horizontalSpacing = 1;
		gridLayoutProgress.numColumns = 2;
		// Replaces the layout set two lines above; the two-column grid holds the progress monitor
		// part created near the end of this method.
		progressPartContainer.setLayout(gridLayoutProgress);

		// Filler for the left shell column, so the OK/Cancel composite lands in the right column,
		// aligned to its end.
		new Label(shell, SWT.NONE);

		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));

		GridLayout gridLayoutButtons = new GridLayout();
		gridLayoutButtons.horizontalSpacing = 10;
		gridLayoutButtons.numColumns = 2;
		composite.setLayout(gridLayoutButtons);

		Button okButton = new Button(composite, SWT.NONE);
		okButton.addSelectionListener(new OkButtonSelectionAdapter(this));
		// Pressing Enter in the dialog selects OK.
		shell.setDefaultButton(okButton);
		okButton.setText(CoreStrings.OK);

		Button cancelButton = new Button(composite, SWT.NONE);
		cancelButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleCancel();
			}
		});
		cancelButton.setText(CoreStrings.CANCEL);

		GridLayout pmLayout = new GridLayout();
		// Assigns the inherited progressMonitorPart field, placed inside the container built
		// above.
		progressMonitorPart = new ProgressMonitorPart(progressPartContainer, pmLayout);
		progressMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		progressPartContainer.setVisible(true);

		// Must come last, since it writes into every widget created above and sets focus and tab
		// order.
		setInitialFieldValues();
	}

	/**
	 * Site name, server and username are required and the port must be a number; password and base path are not
	 * checked.
	 */
	protected boolean validateFields()
	{
		// No early return: every check runs even after one fails, so each field is tested; the
		// result is true only when all four pass.
		boolean invalid = false;

		if (!SWTUtils.testWidgetValue(_siteName))
			invalid = true;

		if (!SWTUtils.testWidgetValue(_server))
			invalid = true;

		if (!SWTUtils.testWidgetValue(_username))
			invalid = true;

		// the port must be a number
		if (!SWTUtils.testPortValue(_port))
			invalid = true;

		return !invalid;
	}

	protected void setInitialFieldValues()
	{
		SftpVirtualFileManager item = (SftpVirtualFileManager) getItem();

		// Default values are set first, then overwritten below by the item's own values.
		SWTUtils.setFieldWithDefaultValue(_basePath, ""); //$NON-NLS-1$
		SWTUtils.setFieldWithDefaultValue(_port, "22"); //$NON-NLS-1$

		SWTUtils.setTextWidgetValue(_siteName, item.getNickName());

		// When the password is not saved, the field is blanked and disabled rather than showing
		// the stored value.
		if (item.getSavePassword())
			SWTUtils.setTextWidgetValue(_password, item.getPassword());
		else
		{
			SWTUtils.setTextWidgetValue(_password, ""); //$NON-NLS-1$
			_password.setEnabled(false);
		}

		SWTUtils.setTextWidgetValue(_username, item.getUser());
		SWTUtils.setTextWidgetValue(_server, item.getServer());
		// The item's port is an int, so it is always shown, replacing the default of 22 set above.
		SWTUtils.setTextWidgetValue(_port, String.valueOf(item.getPort()));
		SWTUtils.setTextWidgetValue(_basePath, item.getBasePath());
		SWTUtils.setTextAsPassword(_password);

		SWTUtils.linkButtonAndField(_saveButton, _password, /* reverseLink */true);

		_saveButton.setSelection(item.getSavePassword());
		
		_useTimeOffsetButton.setSelection(item.isAutoCalculateServerTimeOffset());
		// Reading the offset can throw ConnectionException; the label then shows the zero-seconds
		// text instead.
		try
		{
			_offsetTimeLabel.setText(DateUtils.getTimeOffsetString(item.getTimeOffset()));
		}
		catch (ConnectionException e)
		{
			_offsetTimeLabel.setText(Messages.SftpLocationDialog_ZeroSeconds);
		}
		
		_siteName.selectAll();
		_siteName.setFocus();

		// Tab order inside the remote group; the save-password checkbox is left out of it.
		Control[] tabList = { _server, _basePath, _port, _username, _password, _test };
		_remoteInfoGroup.setTabList(tabList);
	}

	/**
	 * Writes the widget values back into the item; call only after validateFields passes, because
	 * the port parse below throws NumberFormatException on non-numeric text.
	 */
	protected void setUpdatedValues()
	{
		SftpVirtualFileManager item = (SftpVirtualFileManager) getItem();
		// Only the site name is trimmed; user and server are stored exactly as typed.
		item.setNickName(_siteName.getText().trim());
		item.setSavePassword(_saveButton.getSelection());
		// An unsaved password is stored as null, so no previous password is kept on the item.
		if (_saveButton.getSelection())
			item.setPassword(_password.getText());
		else
			item.setPassword(null);
		item.setUser(_username.getText());
		item.setServer(_server.getText());
		// validateFields has checked that the port is a number
		item.setPort(Integer.valueOf(_port.getText().trim()));
		item.setAutoCalculateServerTimeOffset(_useTimeOffsetButton.getSelection());
		
		// An empty remote path leaves the item's existing base path unchanged, so clearing the
		// field does not clear the path.
		if (_basePath.getText() != null && !_basePath.getText().equals(""))
			item.setBasePath(_basePath.getText());
	}

	/**
	 * Extends {@link VirtualFileManagerLocationDialog#setItem(IVirtualFileManager, boolean)} to check if input item is
	 * sftp file manager
	 */
	@Override
	public void setItem(IVirtualFileManager vfm, boolean newItem)
	{
		// Rejects any other manager type before the base class stores it, keeping the casts in
		// this class valid.
		if (!(vfm instanceof SftpVirtualFileManager))
		{
			throw new IllegalArgumentException(Messages.SftpLocationDialog_CanOnlyAcceptSFTPItems);
		}
		super.setItem(vfm, newItem);
	}
	
	/**
	 * Handles the reset offset button: clears the item's cached time offset, reads the offset
	 * again and shows it in the offset label.
	 */
	protected  class ResetOffsetButtonSelectionAdapter extends SelectionAdapter {

		public ResetOffsetButtonSelectionAdapter() {
		}

		public void widgetSelected(SelectionEvent e) {
			SftpVirtualFileManager item = (SftpVirtualFileManager) getItem();
			// The cache is cleared before reading, so the label shows a freshly obtained offset
			// and not the previously cached one.
			item.resetTimeOffsetCache();
			try
			{
				_offsetTimeLabel.setText(DateUtils.getTimeOffsetString(item.getTimeOffset()));
			}
			catch (ConnectionException ex)
			{
				_offsetTimeLabel.setText(Messages.SftpLocationDialog_ZeroSeconds);
			}
		}

	}

}
