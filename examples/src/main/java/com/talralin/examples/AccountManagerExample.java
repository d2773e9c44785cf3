package com.talralin.examples;

import com.talralin.host.CloudService;
import com.talralin.ide.server.cloud.services.ICloudResponse;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.ui.ThemedAccountManagerDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Starts the cloud service stand-in with an account that has two sites, looks the account up
 * through ProviderService and opens the account and site manager showing its sites. Prints the
 * lookup's status and the dialog's return code.
 */
public class AccountManagerExample
{
	public static void main(String[] args) throws Exception
	{
		CloudService service = CloudService.start();
		service.addAccount("ann", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		service.addSite("ann", "shop", true); //$NON-NLS-1$ //$NON-NLS-2$
		service.addSite("ann", "blog", false); //$NON-NLS-1$ //$NON-NLS-2$
		// Set before getProvider, so the production provider resolves to the local service.
		System.setProperty(ProviderService.PRODUCTION_URL, service.getUrl());

		// Only the status is printed; the dialog opens whether the lookup succeeded or not.
		ICloudResponse response = ProviderService.getProvider().getAccount("ann", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("account lookup: " + response.getStatus()); //$NON-NLS-1$

		Display display = new Display();
		// open blocks until the dialog closes, because block-on-open keeps its JFace default of
		// true.
		int code = new ThemedAccountManagerDialog(new Shell(display)).open();
		System.out.println("dialog returned: " + code); //$NON-NLS-1$
		// Disposing the display also disposes the parent shell, and the service is stopped after
		// it.
		display.dispose();
		service.stop();
	}
}
