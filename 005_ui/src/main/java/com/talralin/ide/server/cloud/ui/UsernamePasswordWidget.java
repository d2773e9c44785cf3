/*
 * Builds a two-row username and password form and mirrors each field's text into a StringBuffer
 * that the getters read. Every edit copies the text, recomputes errorMessage, and, once
 * createControl has finished, calls the registered IValidator so the owner can react. setEnabled
 * and the color setters work on controls made by createControl, so it must run first.
 */
package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.professional.air.IValidator;
import com.talralin.ide.core.ui.widgets.IBackgroundColorWidget;
import com.talralin.ide.core.ui.widgets.IEnableWidget;
import com.talralin.ide.core.ui.widgets.IForegroundColorWidget;
import com.talralin.ide.core.ui.widgets.IValidatedWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Creates a username and password pair that can be validated
 */
public class UsernamePasswordWidget implements IValidatedWidget, IEnableWidget, IBackgroundColorWidget,
		IForegroundColorWidget
{

	private Composite	displayArea;

	private Label		usernameLabel;

	private Text		usernameText;

	private Label		passwordLabel;

	private Text		passwordText;

	/**
	 * The getters read these buffers rather than the Text controls, so they do not touch SWT.
	 */
	private StringBuffer	username;

	private StringBuffer	password;

	/**
	 * null when both fields hold non-blank text; otherwise the message of the first check that
	 * failed.
	 */
	private String		errorMessage;

	private IValidator		validator;

	/**
	 * False until createControl ends, so a setValidator call made earlier only computes
	 * errorMessage and does not call the validator.
	 */
	private boolean			canStartValidation	= false;

	/**
	 * UsernamePasswordWidget constructor
	 */
	public UsernamePasswordWidget()
	{
		this.username = new StringBuffer();
		this.password = new StringBuffer();
		this.errorMessage = null;
	}

	/**
	 * Attaches a listener that copies the field text into the buffer and revalidates
	 * 
	 * @param field
	 * @param data
	 */
	private void attachListener(final Text field, final StringBuffer data)
	{
		field.addModifyListener(new ModifyListener()
		{
			/**
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e)
			{
				// Replaces the buffer's contents in place, so the buffer object the getters read
				// stays the same.
				data.delete(0, data.length());
				data.append(field.getText());
				validate();

				if (UsernamePasswordWidget.this.validator != null && UsernamePasswordWidget.this.canStartValidation)
				{
					UsernamePasswordWidget.this.validator.validate();
				}
			}
		});

	}

	/**
	 * Validate field entries
	 */
	private void validate()
	{
		// Trimmed text is checked, so input of only spaces counts as empty; the username is
		// checked first, so with both fields blank the message is about the user name.
		if (this.username.toString().trim().length() == 0)
		{
			this.errorMessage = "User name cannot be empty"; //$NON-NLS-1$
			return;
		}

		if (this.password.toString().trim().length() == 0)
		{
			this.errorMessage = "Password cannot be empty"; //$NON-NLS-1$
			return;
		}

		this.errorMessage = null;
	}

	/**
	 * @see com.talralin.ide.core.ui.widgets.IEnableWidget#setEnabled(boolean)
	 */
	public void setEnabled(boolean enabled)
	{
		// Only the text fields are toggled; the labels keep their state.
		this.usernameText.setEnabled(enabled);
		this.passwordText.setEnabled(enabled);
	}

	/**
	 * Gets the username.
	 * 
	 * @return the username
	 */
	public String getUsername()
	{
		return this.username.toString();
	}

	/**
	 * Gets the password.
	 * 
	 * @return the password
	 */
	public String getPassword()
	{
		return this.password.toString();
	}

	/**
	 * @see com.talralin.ide.core.ui.widgets.IWidget#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent)
	{
		displayArea = new Composite(parent, SWT.NONE);
		GridLayout daLayout = new GridLayout(2, false);
		displayArea.setLayout(daLayout);
		GridData daData = new GridData(SWT.FILL, SWT.FILL, true, true);
		displayArea.setLayoutData(daData);

		// One GridData instance is shared by both text fields, giving each a 150-pixel width hint.
		GridData textData = new GridData(SWT.FILL, SWT.FILL, false, false);
		textData.widthHint = 150;

		usernameLabel = new Label(displayArea, SWT.LEFT);
		usernameLabel.setText("Username:"); //$NON-NLS-1$
		usernameText = new Text(displayArea, SWT.SINGLE | SWT.BORDER);
		usernameText.setLayoutData(textData);
		attachListener(usernameText, this.username);

		passwordLabel = new Label(displayArea, SWT.LEFT);
		passwordLabel.setText("Password:"); //$NON-NLS-1$
		passwordText = new Text(displayArea, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
		passwordText.setLayoutData(textData);
		attachListener(passwordText, this.password);

		// From here on, edits reach the validator.
		canStartValidation = true;
	}

	/**
	 * @see com.talralin.ide.core.ui.widgets.IValidatedWidget#getErrorMessage()
	 */
	public String getErrorMessage()
	{
		return this.errorMessage;
	}

	/**
	 * @see com.talralin.ide.core.ui.widgets.IValidatedWidget#setValidator(com.talralin.ide.professional.air.IValidator)
	 */
	public void setValidator(IValidator validator)
	{
		// Passing null only clears the callback; a non-null validator gets the error state
		// computed at once.
		this.validator = validator;

		if (this.validator != null)
		{
			validate();

			if (this.validator != null && canStartValidation)
			{
				this.validator.validate();
			}
		}
	}

	/**
	 * @see com.talralin.ide.core.ui.widgets.IBackgroundColorWidget#setBackground(org.eclipse.swt.graphics.Color)
	 */
	public void setBackground(Color color)
	{
		// The text fields keep their own colors; only the labels and the container change.
		passwordLabel.setBackground(color);
		usernameLabel.setBackground(color);
		displayArea.setBackground(color);
	}

	/**
	 * @see com.talralin.ide.core.ui.widgets.IForegroundColorWidget#setForeground(org.eclipse.swt.graphics.Color)
	 */
	public void setForeground(Color color)
	{
		passwordLabel.setForeground(color);
		usernameLabel.setForeground(color);
		displayArea.setForeground(color);
	}
}
