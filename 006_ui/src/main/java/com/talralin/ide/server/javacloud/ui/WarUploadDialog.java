package com.talralin.ide.server.javacloud.ui;

import com.talralin.ide.core.IdeLog;
import com.talralin.ide.core.io.IFileProgressMonitor;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.core.model.user.User;
import com.talralin.ide.core.ui.CoreUIUtils;
import com.talralin.ide.core.ui.io.file.LocalProtocolManager;
import com.talralin.ide.server.cloud.CloudPlugin;
import com.talralin.ide.server.cloud.services.model.Event;
import com.talralin.ide.server.cloud.services.model.studio.SiteUtils;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.syncing.ICloudDeployer.Endpoint;
import com.talralin.ide.server.javacloud.util.ImageUtils;
import com.talralin.ide.server.javacloud.util.ResourceUtils;
import com.talralin.ide.server.javacloud.util.WarHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog which handles uploading an existing/on-disk .war file to the Cloud. The dialog can also build a .war file
 * from a dynamic web project and upload it to the Cloud.
 */
public class WarUploadDialog extends TitleAreaDialog
{
	// GUI components
	private Text commentText;
	private Combo siteSelectionCombo;
	private Text warFileText;
	private File targetFile;
	private Button browseButton;
	private CLabel messageTextLabel;
	private ProgressBar progressBar;
	private Composite progressbarComposite;
	private Button createAndUploadButton;
	private Button uploadPrecreatedButton;

	// data
	private boolean createWar = true;
	private IProject project;
	private Endpoint target;
	private StudioSite site;
	private String contextName = "public"; //$NON-NLS-1$
	private String commentHelpUrl = "http://www.docs.example/index.php/My_Cloud_-_Team#What_is_the_Cloud_Team_Comment_feature.3F"; //$NON-NLS-1$
	private boolean success = true;
	private String message;
	IVirtualFileManager vfm;
	private boolean uploadInProgress = false;
	private Link commentHelpLink;
	private boolean firstEdit = true;
	private boolean nonJavaproject = false;

	/**
	 * Public constructor for the war upload dialog
	 * 
	 * @param parentShell
	 *            the parent shell
	 * @param site
	 *            the site to upload to
	 * @param target
	 *            the target of the site (public or staging), a {@link Endpoint}
	 */
	public WarUploadDialog(Shell parentShell, StudioSite site, Endpoint target)
	{
		super(parentShell);
		this.project = site.getProject().getLocalProject();
		this.target = target;
		this.site = site;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	/** 
	 * Override close and make sure the user wants to cancel the in-progress upload
	 */
	@Override
	public boolean close()
	{
		// While an upload runs, closing needs confirmation; answering no keeps the dialog open by
		// returning false.
		if (uploadInProgress)
		{
			String title = Messages.getString("WarUploadDialog.4"); //$NON-NLS-1$
			String message = Messages.getString("WarUploadDialog.5"); //$NON-NLS-1$
			if (MessageDialog.openQuestion(this.getShell(), title, message))
			{
				// the upload stops with the dialog; vfm is set once uploadWar has chosen an endpoint
				if (vfm != null)
				{
					vfm.cancel();
				}
				return super.close();
			}
			return false;
		}
		return super.close();
	}

	/**
	 * Create the GUI for the dialog
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		getShell().setText(Messages.getString("WarUploadDialog.6")); //$NON-NLS-1$
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		GridLayout containerLayout = new GridLayout();
		containerLayout.verticalSpacing = 2;
		container.setLayout(containerLayout);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		setMessage(Messages.getString("WarUploadDialog.2") + Messages.getString("WarUploadDialog.3")); //$NON-NLS-1$ //$NON-NLS-2$

		Group group = new Group(container, SWT.SHADOW_IN);
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout groupLayout = new GridLayout();
		group.setLayout(groupLayout);

		// Site selection combo
		Composite siteSelectionComposite = new Composite(group, SWT.NONE);
		siteSelectionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		GridLayout siteSelectionLayout = new GridLayout();
		siteSelectionLayout.verticalSpacing = 0;
		siteSelectionLayout.marginWidth = 0;
		siteSelectionLayout.numColumns = 2;
		siteSelectionComposite.setLayout(siteSelectionLayout);
		Label deployToLabel = new Label(siteSelectionComposite, SWT.NONE);
		deployToLabel.setText(Messages.getString("WarUploadDialog.8")); //$NON-NLS-1$
		siteSelectionCombo = new Combo(siteSelectionComposite, SWT.READ_ONLY);
		siteSelectionCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Index 0 is the first entry added to the combo below and index 1 the second, so
				// the order of the add calls must match these branches.
				if (siteSelectionCombo.getSelectionIndex() == 0)
				{
					target = Endpoint.PUBLIC;
					setTitle(Messages.getString("WarUploadDialog.7") + Messages.getString("WarUploadDialog.12")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				else
				{
					target = Endpoint.STAGING;
					setTitle(Messages.getString("WarUploadDialog.7") + Messages.getString("WarUploadDialog.13")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		});
		siteSelectionCombo.setLayoutData(new GridData(SWT.LEFT,
				SWT.CENTER, true, false));
		siteSelectionCombo.add(Messages.getString("WarUploadDialog.18")); //$NON-NLS-1$
		siteSelectionCombo.add(Messages.getString("WarUploadDialog.19")); //$NON-NLS-1$
		// Defaults to Public when target is neither endpoint; the combo then has no selection.
		String siteTypeStr = "Public"; //$NON-NLS-1$
		if (target == Endpoint.PUBLIC)
		{
			siteTypeStr = "Public"; //$NON-NLS-1$
			siteSelectionCombo.select(0);
		}
		else if (target == Endpoint.STAGING)
		{
			siteTypeStr = "Staging"; //$NON-NLS-1$
			siteSelectionCombo.select(1);
		}
		setTitle(Messages.getString("WarUploadDialog.7") + siteTypeStr + Messages.getString("WarUploadDialog.20")); //$NON-NLS-1$ //$NON-NLS-2$

		// Create war and upload radio button - default for faceted projects
		createAndUploadButton = new Button(group, SWT.RADIO);
		createAndUploadButton.setLayoutData(new GridData());
		createAndUploadButton.setSelection(true);
		createAndUploadButton.setText(Messages.getString("WarUploadDialog.9")); //$NON-NLS-1$
		// Overrides the line above with the current createWar flag, which starts true.
		createAndUploadButton.setSelection(createWar);

		// Upload pre-created war radio button - default for all other projects
		uploadPrecreatedButton = new Button(group, SWT.RADIO);
		uploadPrecreatedButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				if (uploadPrecreatedButton.getSelection())
				{
					createWar = false;
					enableUploadForm(true);
				}
				else
				{
					enableUploadForm(false);
					createWar = true;
				}
			}
		});
		uploadPrecreatedButton.setLayoutData(new GridData());
		uploadPrecreatedButton.setText(Messages.getString("WarUploadDialog.10")); //$NON-NLS-1$

		// file upload form
		Composite composite = new Composite(group, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout uploadFormLayout = new GridLayout();
		uploadFormLayout.marginBottom = 5;
		uploadFormLayout.horizontalSpacing = 0;
		uploadFormLayout.marginHeight = 0;
		uploadFormLayout.marginWidth = 0;
		uploadFormLayout.marginLeft = 17;
		uploadFormLayout.numColumns = 2;
		composite.setLayout(uploadFormLayout);
		warFileText = new Text(composite, SWT.BORDER);
		warFileText.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				messageTextLabel.setVisible(false);
			}
		});
		GridData warFileGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		warFileText.setLayoutData(warFileGridData);
		browseButton = new Button(composite, SWT.NONE);
		browseButton.addSelectionListener(new SelectionAdapter()
		{
			/**
			 * Let the user pick a war file from disk
			 */
			public void widgetSelected(SelectionEvent e)
			{
				String selectedPath = null;
				FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
				fileDialog.setFilterExtensions(new String[] { "*.war" }); //$NON-NLS-1$
				selectedPath = fileDialog.open();
				if (selectedPath != null)
				{
					warFileText.setText(selectedPath);
					messageTextLabel.setVisible(false);
				}
			}

		});
		browseButton.setLayoutData(new GridData());
		browseButton.setText(Messages.getString("WarUploadDialog.14")); //$NON-NLS-1$
		// Keeps the two radio buttons and the enabled state of the file form consistent with
		// createWar.
		uploadPrecreatedButton.setSelection(!createWar);
		enableUploadForm(uploadPrecreatedButton.getSelection());

		// deploy comments section
		Composite compositeComment = new Composite(group, SWT.NONE);
		compositeComment.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		GridLayout commentLayout = new GridLayout();
		commentLayout.marginWidth = 0;
		commentLayout.verticalSpacing = 0;
		commentLayout.marginHeight = 0;
		commentLayout.numColumns = 2;
		compositeComment.setLayout(commentLayout);
		CLabel enterDeployCommentLabel = new CLabel(compositeComment, SWT.NONE);
		enterDeployCommentLabel.setText(Messages.getString("WarUploadDialog.29")); //$NON-NLS-1$

		// cloud-comments help link
		commentHelpLink = new Link(compositeComment, SWT.END);
		commentHelpLink.setText(Messages.getString("WarUploadDialog.30")); //$NON-NLS-1$
		GridData helpLinkGridData = new GridData(SWT.END,
				SWT.CENTER, true, false);
		commentHelpLink.setLayoutData(helpLinkGridData);
		commentHelpLink.addSelectionListener(new SelectionAdapter()
		{
			/**
			 * Open help page when user hits the help link
			 */
			public void widgetSelected(SelectionEvent e)
			{
				CoreUIUtils.openBrowserURL(commentHelpUrl);
			}
		});
		commentText = new Text(compositeComment, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		commentText.setText(Messages.getString("WarUploadDialog.31")); //$NON-NLS-1$
		GridData commentGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		commentGridData.heightHint = 75;
		commentText.setLayoutData(commentGridData);
		commentText.addFocusListener(new FocusListener()
		{

			public void focusLost(FocusEvent e)
			{

			}

			public void focusGained(FocusEvent e)
			{
				// Clears the placeholder text only on the first focus, so later edits are kept.
				if (firstEdit)
				{
					firstEdit = false;
					commentText.setText(""); //$NON-NLS-1$
				}
			}
		});

		// progressbar section
		progressbarComposite = new Composite(group, SWT.NONE);
		GridData progressbarGridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		progressbarComposite.setLayoutData(progressbarGridData);
		GridLayout progressLayout = new GridLayout();
		progressLayout.marginWidth = 0;
		progressLayout.marginBottom = 10;
		progressLayout.marginHeight = 0;
		progressbarComposite.setLayout(progressLayout);
		messageTextLabel = new CLabel(progressbarComposite, SWT.WRAP);
		GridData progressTextGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false);
		progressTextGridData.heightHint = 49;
		messageTextLabel.setLayoutData(progressTextGridData);
		messageTextLabel.setText(Messages.getString("WarUploadDialog.40")); //$NON-NLS-1$
		messageTextLabel.setVisible(false);
		progressBar = new ProgressBar(progressbarComposite, SWT.NONE);
		progressBar.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		showProgressbar(false);

		// misc
		setTitleImage(ImageUtils.getIcon("upload_war_large.gif")); //$NON-NLS-1$
		// Must run after all widgets exist, since it changes the radio buttons and the file form.
		checkProjectType();
		return area;
	}

	/**
	 * If the project selected for the upload is a faceted project then the dialog allows for creation and upload of a
	 * war file. Otherwise, the dialog defaults to support war file import and upload only.
	 */
	private void checkProjectType()
	{
		try
		{
			// Projects without the facet nature cannot have a war built, so only uploading an
			// existing war is allowed. If the nature check throws, the error is logged and the
			// dialog keeps its defaults.
			if (!project.hasNature("org.eclipse.wst.common.project.facet.core.nature")) //$NON-NLS-1$
			{
				uploadPrecreatedButton.setSelection(true);
				enableUploadForm(true);
				createAndUploadButton.setEnabled(false);
				createAndUploadButton.setSelection(false);
				createWar = false;
				setMessage(Messages.getString("WarUploadDialog.72")); //$NON-NLS-1$
			}
		}
		catch (CoreException exc)
		{
			IdeLog.logError(CloudPlugin.getDefault(), exc.getLocalizedMessage(), exc);
		}
	}

	/**
	 * Enable the file upload form
	 * 
	 * @param enabled
	 *            <code>true</code> to enable the file upload form, <code>false</code> to disable the file upload form
	 */
	private void enableUploadForm(boolean enabled)
	{
		warFileText.setEnabled(enabled);
		browseButton.setEnabled(enabled);
	}

	/**
	 * Enable the dialog
	 * 
	 * @param enabled
	 *            <code>true</code> to enable the dialog, <code>false</code> to disable the dialog
	 */
	private void enableForm(boolean enabled)
	{
		warFileText.setEnabled(enabled);
		browseButton.setEnabled(enabled);
		uploadPrecreatedButton.setEnabled(enabled);
		createAndUploadButton.setEnabled(enabled);
		commentText.setEnabled(enabled);
		commentHelpLink.setEnabled(enabled);
	}

	/**
	 * Posts a widget update to the UI thread; it is dropped when the dialog has been closed while the upload ran.
	 * 
	 * @param update
	 *            the update of the dialog's widgets
	 */
	private void asyncExec(final Runnable update)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				if (!progressBar.isDisposed())
				{
					update.run();
				}
			}
		});
	}

	/**
	 * Show/hide the progressbar
	 * 
	 * @param visible
	 *            <code>true</code> to show the progressbar, <code>false</code> to hide the progressbar
	 */
	private void showProgressbar(final boolean visible)
	{
		// Posted to the UI thread because the progress helpers are also called from the upload
		// job; the layout call makes visibility changes take effect.
		asyncExec(new Runnable()
		{
			public void run()
			{
				progressBar.setVisible(visible);
				progressbarComposite.layout(true);
			}
		});
	}

	/**
	 * Set minimum and maximum values for the progressbar. Progressbar ranges are usually between 0 and 100.
	 * 
	 * @param min
	 *            the minimum value
	 * @param max
	 *            the maximum value
	 */
	private void initializeProgressBar(final int min, final int max)
	{
		asyncExec(new Runnable()
		{
			public void run()
			{
				progressBar.setMinimum(min);
				progressBar.setMaximum(max);
				progressbarComposite.layout(true);
			}
		});
	}

	/**
	 * Set the current value on the progressbar
	 * 
	 * @param value
	 *            an integer between 0 and 100, inclusive
	 */
	private void setProgressValue(final int value)
	{
		asyncExec(new Runnable()
		{
			public void run()
			{
				progressBar.setSelection(value);
				progressbarComposite.layout(true);
			}
		});
	}

	/**
	 * Display a message to the user
	 * 
	 * @param message
	 *            the message to display
	 * @param type
	 *            message severity, where 0 = success, 1 = error, 2 = info
	 */
	private void showMessage(final String message, final int type)
	{
		asyncExec(new Runnable()
		{
			public void run()
			{
				messageTextLabel.setVisible(true);
				// A type other than 0, 1 or 2 leaves the previous colour in place.
				if (type == 0)
				{
					messageTextLabel.setForeground(ResourceUtils.getColor(60, 155, 60));
				}
				else if (type == 1)
				{
					messageTextLabel.setForeground(ResourceUtils.getColor(150, 25, 25));
				}
				else if (type == 2)
				{
					messageTextLabel.setForeground(ResourceUtils.getColor(0, 0, 0));
				}
				messageTextLabel.setText(message);
				progressbarComposite.layout(true);
			}
		});
	}

	/**
	 * Debug message, prints to system output.
	 * 
	 * @param msg
	 *            message to print
	 */
	private void debugMessage(String msg)
	{
		System.out.println(msg);
	}

	/**
	 * Create and/or upload a war file. This is the main logic of the dialog.
	 */
	private void uploadWar()
	{
		uploadInProgress = true;
		debugMessage(Messages.getString("WarUploadDialog.28")); //$NON-NLS-1$
		String warFileName = "ROOT.war"; //$NON-NLS-1$
		try
		{
			// The upload is always staged under the fixed name ROOT.war in the system temp
			// directory, so the remote file is always named ROOT.war.
			File tempDir = new File(System.getProperty("java.io.tmpdir")); //$NON-NLS-1$
			final File tempFile = new File(tempDir, warFileName);
			// Clears any ROOT.war left over from an earlier run, so the build or copy below starts
			// from an empty target.
			if (tempFile.exists())
			{
				tempFile.delete();
			}
			// The endpoint picks both the context name passed to the war builder and the remote
			// file manager. If target were neither value, vfm keeps whatever it held before and
			// may still be null at connect().
			if (target == Endpoint.PUBLIC)
			{
				contextName = "public"; //$NON-NLS-1$
				vfm = SiteUtils.findCloudVFM(site);
			}
			else if (target == Endpoint.STAGING)
			{
				contextName = "staging"; //$NON-NLS-1$
				vfm = SiteUtils.findStagingCloudVFM(site);
			}
			if (createWar)
			{
				showMessage(Messages.getString("WarUploadDialog.32"), 2); //$NON-NLS-1$
				File projectRoot = project.getLocation().toFile();
				String webContentPath = "WebContent"; //$NON-NLS-1$
				String classesPath = "build/classes"; //$NON-NLS-1$
				WarHelper warCreator = new WarHelper(webContentPath, classesPath, contextName);
				debugMessage(Messages.getString("WarUploadDialog.38") + tempFile.getAbsolutePath()); //$NON-NLS-1$
				warCreator.create(tempFile, projectRoot.getCanonicalFile());
			}
			else
			{
				// Runs on a background job, so the text field must be read on the UI thread;
				// syncExec blocks until targetFile is set before copyFile uses it.
				Display.getDefault().syncExec(new Runnable()
				{
					public void run()
					{
						targetFile = new File(warFileText.getText());
					}
				});
				copyFile(targetFile, tempFile);
			}
			// From here on targetFile points at the staged copy, not the file the user picked, so
			// later code uploads the temp file.
			targetFile = tempFile;
			showMessage(Messages.getString("WarUploadDialog.33") + site.getPrimaryDomainName(), 2); //$NON-NLS-1$
			final long totalSize = targetFile.length();
			vfm.connect();
			IVirtualFile remoteFile = vfm.createVirtualFile(vfm.getBasePath() + "/" + warFileName); //$NON-NLS-1$
			LocalProtocolManager protocolManager = LocalProtocolManager.getInstance();
			IVirtualFileManager localVfm = protocolManager.createFileManager(true);
			IVirtualFile localFile = localVfm.createVirtualFile(targetFile.getAbsolutePath());
			// The progress bar works in percent: bytesTransferred maps the byte count onto 0..100,
			// so this range must match that scaling.
			initializeProgressBar(0, 100);
			vfm.setPoolSizes(1, 5);
			vfm.putFile(localFile, remoteFile, new IFileProgressMonitor()
			{
				public void bytesTransferred(long bytes)
				{
					// Sizes are shown in whole kilobytes by integer division; 1500 bytes shows as
					// 1.
					showMessage(
							Messages.getString("WarUploadDialog.35") + bytes / 1024 + Messages.getString("WarUploadDialog.36") + totalSize / 1024 + Messages.getString("WarUploadDialog.37"), 2); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					// Scales bytes sent to a percentage, in float to avoid integer division
					// truncating to 0. Example: 512 KB of 2048 KB gives 25. A zero-length file
					// divides by zero here, which in float yields NaN or infinity rather than an
					// exception.
					setProgressValue((int) ((float) bytes / totalSize * 100.0));
				}

				// Success path ends here; the failure path ends in the catch below. Both must call
				// uploadComplete so the buttons are restored and uploadInProgress is cleared.
				public void done()
				{
					message = Messages.getString("WarUploadDialog.40"); //$NON-NLS-1$
					success = true;
					uploadComplete();
				}
			});
		}
		catch (Exception exc)
		{
			success = false;
			message = exc.getLocalizedMessage();
			debugMessage(exc.getLocalizedMessage());
			IdeLog.logError(CloudPlugin.getDefault(), exc.getLocalizedMessage(), exc);
			uploadComplete();
		}
	}

	/**
	 * Called when a war file is done uploading
	 */
	private void uploadComplete()
	{
		// Flags are cleared off the UI thread; the widget updates are posted with asyncExec
		// because this runs from the background job or the transfer callback.
		uploadInProgress = false;
		showProgressbar(false);
		asyncExec(new Runnable()
		{
			public void run()
			{
				if (success)
				{
					// After success the OK button becomes a Close button, so its label no longer
					// matches the upload label and the next press goes to close().
					getButton(IDialogConstants.OK_ID).setVisible(true);
					getButton(IDialogConstants.OK_ID).setText(IDialogConstants.CLOSE_LABEL);
					showMessage(message, 2);
					String comment = ""; //$NON-NLS-1$
					// firstEdit stays true until the comment box gains focus, so the placeholder
					// text is never sent as a comment; an empty comment is passed instead.
					if (!firstEdit)
					{
						comment = "\n" + commentText.getText(); //$NON-NLS-1$
					}
					createCommentEvent(comment);
				}
				else
				{
					// On failure the OK button is relabelled and the Cancel button,
					// hidden when the upload started, is shown again, and the form is unlocked as
					// it was before the upload, so the user can change it and upload again.
					getButton(IDialogConstants.OK_ID).setText(Messages.getString("WarUploadDialog.42")); //$NON-NLS-1$
					getButton(IDialogConstants.OK_ID).setVisible(true);
					getButton(IDialogConstants.CANCEL_ID).setVisible(true);
					enableForm(true);
					enableUploadForm(!createWar);
					checkProjectType();
					showMessage(message, 1);
				}
			}
		});
	}

	/**
	 * Copies a file using NIO channels
	 * 
	 * @param from
	 * @param to
	 * @throws IOException
	 */
	private void copyFile(File from, File to) throws IOException
	{
		// transferFrom copies srcChannel.size() bytes starting at position 0; the streams are
		// closed also when the copy fails.
		try (FileChannel srcChannel = new FileInputStream(from).getChannel();
				FileChannel dstChannel = new FileOutputStream(to).getChannel())
		{
			dstChannel.transferFrom(srcChannel, 0, srcChannel.size());
		}
	}

	/**
	 * Create the dialog buttons - override from base class
	 */
	protected void createButtonsForButtonBar(Composite parent)
	{
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		getButton(IDialogConstants.OK_ID).setText(Messages.getString("WarUploadDialog.48")); //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Get the initial size of the dialog - override from base class
	 */
	@Override
	protected Point getInitialSize()
	{
		return new Point(500, 515);
	}

	/**
	 * Handler for button presses
	 */
	@Override
	protected void buttonPressed(int buttonId)
	{
		// OK-Upload button was pressed
		if (buttonId == IDialogConstants.OK_ID
				&& getButton(buttonId).getText().equals(Messages.getString("WarUploadDialog.49"))) //$NON-NLS-1$
		{
			// If we're uploading a pre-created war file, we need to sanity check that it exists before
			// moving forward. Also, this has to be done here and not in the background thread since
			// the background thread can't directly access GUI components.
			if (!createWar)
			{
				if (warFileText.getText().trim().equals("")) //$NON-NLS-1$
				{
					showMessage(Messages.getString("WarUploadDialog.53"), 1); //$NON-NLS-1$
					return;
				}
				targetFile = new File(warFileText.getText());
				if (!targetFile.exists())
				{
					showMessage(Messages.getString("WarUploadDialog.54"), 1); //$NON-NLS-1$
					return;
				}
				if (!targetFile.getName().endsWith(".war")) //$NON-NLS-1$
				{
					showMessage(Messages.getString("WarUploadDialog.56"), 1); //$NON-NLS-1$
					return;
				}
			}
			// The form is locked and the OK button turned into a Cancel button before the job starts,
			// so a second press cancels rather than starting a parallel upload.
			enableForm(false);
			getButton(IDialogConstants.CANCEL_ID).setVisible(false);
			getButton(IDialogConstants.OK_ID).setText(IDialogConstants.CANCEL_LABEL);
			showProgressbar(true);
			// The upload runs in a system job so the UI thread stays free; uploadWar reports
			// results only through asyncExec and syncExec.
			Job uploadJob = new Job("syncJob") //$NON-NLS-1$
			{
				public IStatus run(IProgressMonitor monitor)
				{
					uploadWar();
					return Status.OK_STATUS;
				}
			};
			uploadJob.setPriority(Job.SHORT);
			uploadJob.setSystem(true);
			uploadJob.schedule();
		}
		// Cancel button was pressed
		else if (buttonId == IDialogConstants.OK_ID
				&& getButton(buttonId).getText().equals(IDialogConstants.CANCEL_LABEL))
		{
			// vfm is set only once uploadWar has chosen an endpoint, so a cancel pressed before
			// that point does nothing.
			if (vfm != null)
			{
				uploadInProgress = false;
				showMessage(Messages.getString("WarUploadDialog.57"), 1); //$NON-NLS-1$
				vfm.cancel();
				showProgressbar(false);
				getButton(IDialogConstants.OK_ID).setText(IDialogConstants.CLOSE_LABEL);
			}
		}
		else
		{
			close();
		}
	}

	/**
	 * This dialog offers no help.
	 */
	public boolean isHelpAvailable()
	{
		return false;
	}

	/**
	 * Create a cloud comment event and then commit it to the cloud. The event is tagged with a war-upload-specific
	 * event ID.
	 * 
	 * @param comment
	 *            the message to include with the event
	 */
	private void createCommentEvent(String comment)
	{
		User user = TalralinUser.getSignedInUser();
		String domainName = site.getPrimaryDomainName();
		// The event names the staging domain for staging uploads and the primary domain otherwise.
		if (target == Endpoint.STAGING)
		{
			domainName = site.getStagingDomainName();
		}
		String subject = MessageFormat.format(Messages.getString("WarUploadDialog.50"), //$NON-NLS-1$
				user.getUsername(), domainName);
		StringBuilder buffer = new StringBuilder(subject);
		// The comment section is appended only for a non-empty comment; the subject always forms
		// the first line of the body.
		if (comment != null && comment.length() > 0)
		{
			buffer.append("\n"); //$NON-NLS-1$
			buffer.append(Messages.getString("WarUploadDialog.51")); //$NON-NLS-1$
			buffer.append("\n"); //$NON-NLS-1$
			buffer.append(comment);
			buffer.append("\n\n"); //$NON-NLS-1$
		}
		Event event = new Event(subject, buffer.toString());
		// Events from this dialog are tagged with the fixed id WAR_UPLOAD_EVENT_ID.
		event.setId(Integer.toString(WAR_UPLOAD_EVENT_ID));
		event.setLocation(site.getEvents().getLocation());
		event.setRequestBuilder(site.getRequestBuilder());
		event.setServiceProvider(site.getServiceProvider());
		event.setLogger(site.getLogger());
		event.commit();
		site.updateLastSync();
		site.getEvents().updateMaxSizeWithSeverities();
	}

	/** Event id used for war upload comment events */
	private final static int WAR_UPLOAD_EVENT_ID = 31;
}
