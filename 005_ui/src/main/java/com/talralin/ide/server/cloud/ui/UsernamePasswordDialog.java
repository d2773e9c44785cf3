/*
 * Modal dialog that takes a username and password and asks the provider service for that account.
 * The embedded widget calls validate() after each edit, which shows the first input error and
 * enables Submit only when there is none. Submit locks the inputs, starts a UI job that animates
 * dots on the status label every 500 ms, and runs the account request on a background job. A UI
 * job then stops the animation and either closes the dialog on status 200 or shows the error and
 * unlocks the inputs. A paint listener on root draws a themed title band behind the content.
 */
package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.professional.air.IValidator;
import com.talralin.ide.server.cloud.services.ICloudResponse;
import com.talralin.ide.server.cloud.services.ProviderService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * A dialog that takes an existing account user name and password and retrieves the account with them.
 */
public class UsernamePasswordDialog extends Dialog implements IValidator
{

	/**
	 * Holds the credential widget and the feedback row, and sets the content's minimum width.
	 */
	private Composite				displayArea;

	private UsernamePasswordWidget	usernamePasswordWidget;

	// Theme variables
	private Color					bg;

	private Color					trim;

	private Color					textColor;

	private Font					font;

	private Composite				root;

	/**
	 * Two-column row: the error icon and error text on top, and the status label spanning both
	 * columns below.
	 */
	private Composite				feedback;

	/**
	 * Enabled only while the widget reports no error and no submission is running.
	 */
	private Button					submit;

	/**
	 * Shows submission progress and the outcome; the background jobs also use its disposal to tell
	 * that the dialog has closed.
	 */
	private Label					status;

	private Label					errorIcon;

	private Label					errorText;

	/**
	 * Creates the dialog on the given shell.
	 * 
	 * @param parentShell
	 */
	public UsernamePasswordDialog(Shell parentShell)
	{
		super(parentShell);

		// modal, resizable dialog with title bar
		setShellStyle(SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.DIALOG_TRIM | getDefaultOrientation());
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// Set up root window
		root = new Composite(parent, SWT.NONE);

		// Theme colors
		bg = new Color(root.getDisplay(), new RGB(210, 223, 237));

		trim = new Color(root.getDisplay(), new RGB(150, 175, 205));

		textColor = new Color(root.getDisplay(), new RGB(21, 66, 139));

		// Title font
		font = new Font(root.getDisplay(), "Arial", 11, SWT.BOLD); //$NON-NLS-1$

		// Set up widget layout
		GridLayout layout = new GridLayout();
		// The 30-pixel top margin keeps the content below the painted title band, whose separator
		// line the paint listener draws at y = 25.
		layout.marginTop = 30;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.marginBottom = 10;
		layout.verticalSpacing = 0;

		root.setLayout(layout);
		root.setLayoutData(new GridData(GridData.FILL_BOTH));

		applyDialogFont(root);
		initializeDialogUnits(root);

		// dialog area
		dialogArea = createDialogArea(root);

		// button bar
		buttonBar = createButtonBar(root);

		return root;
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Set the parent composite background to match the shell
		parent.setBackground(bg);

		// Create Submit button
		this.submit = createButton(parent, 75, "Submit", true); //$NON-NLS-1$
		// Starts disabled, because validate() is what enables it and it runs only after the user
		// edits a field.
		this.submit.setEnabled(false);
		this.submit.addSelectionListener(new SelectionAdapter()
		{
			/**
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Disabled at once so a second click cannot start a second request while this one
				// runs.
				UsernamePasswordDialog.this.submit.setEnabled(false);
				UsernamePasswordDialog.this.status.setText("Submitting."); //$NON-NLS-1$

				// Progress animation: each run appends a dot and reschedules itself 500 ms later,
				// until it is cancelled or the label is gone.
				final UIJob blinkJob = new UIJob("blinking") //$NON-NLS-1$
				{
					public IStatus runInUIThread(IProgressMonitor monitor)
					{
						// && binds tighter than ||, so the loop stops when the monitor is
						// cancelled or the status label has been disposed; returning without
						// rescheduling ends it.
						if (monitor != null && monitor.isCanceled() || status.isDisposed())
						{
							return Status.CANCEL_STATUS;
						}

						String text = status.getText();

						// Cycles the suffix: "Submitting." becomes "Submitting.." and then
						// "Submitting...", and cutting two characters brings it back to
						// "Submitting.".
						if (text.endsWith("...")) //$NON-NLS-1$
						{
							// trims back to a single dot
							status.setText(text.substring(0, text.length() - 2));
						}
						else
						{
							status.setText(text + "."); //$NON-NLS-1$
						}

						// sets new job to be called in 0.5 seconds
						schedule(500);
						return Status.OK_STATUS;
					}
				};

				// System jobs are not shown in the progress views.
				blinkJob.setSystem(true);
				blinkJob.schedule();

				// The fields are locked so the values being sent cannot change during the request.
				usernamePasswordWidget.setEnabled(false);

				Job job = new Job("Submitting new site account") //$NON-NLS-1$
				{
					@Override
					protected IStatus run(IProgressMonitor monitor)
					{
						// Runs on a worker thread; the getters read the widget's string buffers
						// rather than its Text controls, so nothing here touches SWT.
						final ICloudResponse response = ProviderService.getProvider().getAccount(
								usernamePasswordWidget.getUsername(), usernamePasswordWidget.getPassword());

						// SWT widgets may only be used on the UI thread, so the result is handed
						// to a UIJob.
						UIJob updateJob = new UIJob("Updating dialog") //$NON-NLS-1$
						{

							public IStatus runInUIThread(IProgressMonitor monitor)
							{
								// This job and the blink job both run on the UI thread, so
								// cancelling here drops the pending blink run before it can
								// overwrite the outcome text.
								blinkJob.cancel();

								// The dialog may have been closed with Cancel while the request
								// ran; then nothing is updated.
								if (!status.isDisposed())
								{
									// Only status 200 counts as success; a null response or any
									// other status takes the error branch and shows "Error: "
									// followed by the response data.
									if (response != null && response.getStatus() == 200)
									{
										status.setText("Account retrieved: " + usernamePasswordWidget.getUsername()); //$NON-NLS-1$

										// close() disposes the shell together with the status
										// label.
										UsernamePasswordDialog.this.close();
									}
									else
									{
										// TODO: might need a better parser
										status.setText("Error: " //$NON-NLS-1$
												+ (response != null ? String.valueOf(response.getData()) : "no response")); //$NON-NLS-1$

										// re-enable stuff
										usernamePasswordWidget.setEnabled(true);
										// On failure both the fields and Submit are enabled again
										// so the user can correct the input and resubmit.
										submit.setEnabled(true);
									}
								}

								return Status.OK_STATUS;
							}
						};

						updateJob.schedule();

						// The worker job reports OK even when the request fails; the outcome is
						// shown only through the status label.
						return Status.OK_STATUS;
					}
				};

				job.schedule();
			}
		});

		// create cancel button
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);

		// set shell title
		newShell.setText("Existing Account"); //$NON-NLS-1$
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createDialogArea(Composite parent)
	{
		// Theme colors
		bg = new Color(parent.getDisplay(), new RGB(210, 223, 237));

		trim = new Color(parent.getDisplay(), new RGB(150, 175, 205));

		textColor = new Color(parent.getDisplay(), new RGB(21, 66, 139));

		// Title font
		font = new Font(parent.getDisplay(), "Arial", 11, SWT.BOLD); //$NON-NLS-1$

		// Giving the parent the theme color keeps the margins around the dialog area in that
		// color.
		parent.setBackground(bg);

		// The base class supplies the standard margins and layout data for the content composite.
		Composite c = (Composite) super.createDialogArea(parent);
		c.setBackground(bg);

		// Set up layout
		GridLayout cLayout = new GridLayout();
		c.setLayout(cLayout);

		// Adds paint listener to root

		root.addPaintListener(new PaintListener()
		{
			// Draws on root behind its children: a theme fill, a 5-pixel white-to-background
			// vertical gradient at the top, a 1-pixel outline the size of the shell, a separator
			// at y = 25 and the title at (10, 5).
			public void paintControl(final PaintEvent e)
			{
				e.gc.setBackground(bg);
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				e.gc.fillRectangle(0, 0, getShell().getSize().x, getShell().getSize().y);

				e.gc.fillGradientRectangle(0, 0, root.getSize().x, 5, true);

				// outline
				e.gc.setForeground(trim);
				e.gc.setLineWidth(1);

				// bezel
				e.gc.drawRectangle(0, 0, getShell().getSize().x - 1, getShell().getSize().y - 1);

				// Rect seperator
				e.gc.drawLine(0, 25, root.getSize().x, 25);

				// Title
				e.gc.setFont(font);
				e.gc.setForeground(textColor);
				e.gc.drawString("Add an existing account", 10, 5, true); //$NON-NLS-1$
			}
		});

		root.setBackground(bg);

		// Adds content border area
		displayArea = new Composite(c, SWT.NONE);
		displayArea.setBackground(bg);

		// sets layout of composite below
		GridLayout daLayout = new GridLayout(1, false);
		daLayout.marginHeight = 0;
		daLayout.marginWidth = 0;
		displayArea.setLayout(daLayout);

		// grid data, sets the minimum width
		GridData daData = new GridData(SWT.FILL, SWT.FILL, true, true);
		daData.minimumWidth = 350;
		displayArea.setLayoutData(daData);

		// Add editor
		usernamePasswordWidget = new UsernamePasswordWidget();
		// The validator is set before createControl, while the widget's canStartValidation is
		// still false, so validate() is not called before the Submit button exists.
		usernamePasswordWidget.setValidator(this);
		usernamePasswordWidget.createControl(displayArea);

		// The colors are applied after createControl because the widget's setters use the controls
		// that createControl builds.
		usernamePasswordWidget.setBackground(bg);
		usernamePasswordWidget.setForeground(textColor);

		feedback = new Composite(displayArea, SWT.NONE);
		feedback.setBackground(bg);

		GridLayout dfLayout = new GridLayout(2, false);
		feedback.setLayout(dfLayout);
		GridData dfData = new GridData(SWT.FILL, SWT.FILL, true, false);
		feedback.setLayoutData(dfData);

		errorIcon = new Label(feedback, SWT.LEFT);
		errorIcon.setBackground(bg);
		errorIcon.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(
				ISharedImages.IMG_OBJS_ERROR_TSK));
		GridData eiData = new GridData(SWT.FILL, SWT.FILL, false, false);
		eiData.horizontalIndent = 15;
		errorIcon.setLayoutData(eiData);

		// The icon keeps its cell in the layout while hidden, so the row does not shift when an
		// error appears.
		errorIcon.setVisible(false);

		errorText = new Label(feedback, SWT.LEFT);
		errorText.setBackground(bg);
		errorText.setForeground(errorText.getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		errorText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		status = new Label(feedback, SWT.LEFT);
		GridData sData = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Spans both columns so the status sits on its own line below the icon and error text.
		sData.horizontalSpan = 2;
		status.setBackground(bg);
		status.setLayoutData(sData);

		return c;
	}

	/**
	 * @see com.talralin.ide.professional.air.IValidator#validate()
	 */
	public void validate()
	{
		// The widget recomputes this after every edit; null means both fields hold non-blank text.
		String message = usernamePasswordWidget.getErrorMessage();

		if (message != null)
		{
			errorText.setText(message);
			errorIcon.setVisible(true);
			submit.setEnabled(false);
		}
		else
		{
			errorText.setText(""); //$NON-NLS-1$
			errorIcon.setVisible(false);
			submit.setEnabled(true);
		}
	}
}
