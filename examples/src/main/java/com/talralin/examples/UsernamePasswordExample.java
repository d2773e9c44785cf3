package com.talralin.examples;

import com.talralin.host.CloudService;
import com.talralin.ide.server.cloud.services.ICloudResponse;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.ui.UsernamePasswordWidget;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Starts the cloud service stand-in with the account ann / secret (two sites) and shows the user
 * name and password widget with its validation message; Submit looks the account up through
 * ProviderService. Prints each lookup's status and answer.
 */
public class UsernamePasswordExample
{
	public static void main(String[] args) throws Exception
	{
		CloudService service = CloudService.start();
		// The account ann / secret gets two sites; the third argument marks shop as running and
		// blog as not.
		service.addAccount("ann", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		service.addSite("ann", "shop", true); //$NON-NLS-1$ //$NON-NLS-2$
		service.addSite("ann", "blog", false); //$NON-NLS-1$ //$NON-NLS-2$
		System.setProperty(ProviderService.PRODUCTION_URL, service.getUrl());

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Existing Account"); //$NON-NLS-1$
		shell.setLayout(new GridLayout(1, false));
		final UsernamePasswordWidget widget = new UsernamePasswordWidget();
		widget.createControl(shell);
		final Label message = new Label(shell, SWT.LEFT);
		message.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		final Button submit = new Button(shell, SWT.PUSH);
		submit.setText("Submit"); //$NON-NLS-1$
		// set once the fields exist, the validator is called at once and after each change
		widget.setValidator(() -> {
			// A null error message means the fields are valid; it shows as empty text, since an
			// SWT Label rejects null text.
			message.setText(widget.getErrorMessage() == null ? "" : widget.getErrorMessage()); //$NON-NLS-1$
			// Submit stays disabled while any error message is set.
			submit.setEnabled(widget.getErrorMessage() == null);
		});
		submit.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				ICloudResponse response = ProviderService.getProvider().getAccount(widget.getUsername(),
						widget.getPassword());
				// A null response is reported as such instead of reading its status.
				String result = response == null ? "no response" : response.getStatus() + " " + response.getData(); //$NON-NLS-1$ //$NON-NLS-2$
				System.out.println("account lookup: " + result); //$NON-NLS-1$
				message.setText(response != null && response.getStatus() == 200 ? "Account retrieved: " //$NON-NLS-1$
						+ widget.getUsername() : "Error: " + result); //$NON-NLS-1$
			}
		});
		shell.setSize(380, 200);
		shell.open();
		// Standard SWT event loop: it sleeps when no event is pending, and ends once the window is
		// closed.
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
		// The service is stopped only after the window has closed, so Submit can reach it until
		// then.
		service.stop();
	}
}
