package com.talralin.examples;

import com.talralin.host.CloudService;
import com.talralin.host.HostKit;
import com.talralin.host.Workspace;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.ui.CloudDecorator;
import com.talralin.ide.syncing.ProjectSynchronizationUtils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The project-tree cloud decorator, with the project navigator's part done here: a tree whose rows
 * hold two workspace projects, "shop" linked to a site of the signed-in user and "notes" not. The
 * decorator hooks onto the tree 5 s after addDecorator; then the shop row shows the globe after its
 * name (the icons are blank placeholders: blue for the globe, orange for the staging globe). The
 * button records an upload of shop to its site's staging area, as ProjectSynchronizationUtils does
 * after one, and the row turns to the staging globe. Prints the room each row reserves.
 */
public class CloudDecoratorExample
{
	public static void main(String[] args) throws Exception
	{
		HostKit.start();
		CloudService service = CloudService.start();
		service.addAccount("ann", "secret"); //$NON-NLS-1$ //$NON-NLS-2$
		service.addSite("ann", "shop", true); //$NON-NLS-1$ //$NON-NLS-2$
		System.out.println("account lookup: " + new ProviderService(service.getUrl()).getAccount("ann", "secret").getStatus()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		Path workspace = Files.createTempDirectory("workspace"); //$NON-NLS-1$
		final IProject shop = Workspace.project(Files.createDirectory(workspace.resolve("shop")).toFile()); //$NON-NLS-1$
		// notes stays unlinked; only shop is set as the local project of the model's first site.
		IProject notes = Workspace.project(Files.createDirectory(workspace.resolve("notes")).toFile()); //$NON-NLS-1$
		((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())[0].getProject().setLocalProject(shop);

		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setText("Projects"); //$NON-NLS-1$
		// as in the navigator view, the tree fills its part: under a GridLayout, GTK stops painting
		// its rows once the decorator's listeners are added
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		final Tree tree = new Tree(shell, SWT.BORDER);
		for (IProject project : new IProject[] { shop, notes })
		{
			TreeItem item = new TreeItem(tree, SWT.NONE);
			item.setText(project.getName());
			// Each row carries its IProject as data.
			item.setData(project);
		}
		Button staging = new Button(shell, SWT.PUSH);
		staging.setText("Record an upload of shop to staging"); //$NON-NLS-1$
		staging.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				try
				{
					// Records the staging connection as shop's last cloud sync, the same record an
					// upload to staging leaves.
					ProjectSynchronizationUtils.setLastCloudSyncConnection(shop, ProjectSynchronizationUtils
							.getStagingCloudSyncConnection(shop));
					System.out.println("recorded: " + ProjectSynchronizationUtils.getLastCloudSyncConnection(shop)); //$NON-NLS-1$
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		});

		// Added after the rows exist; the class comment puts its hook-up 5 s later.
		new CloudDecorator().addDecorator(tree);
		// 6000 ms is after the decorator's 5000 ms delay, so the measure below reaches its
		// listeners.
		display.timerExec(6000, () -> {
			for (TreeItem item : tree.getItems())
			{
				Event measure = new Event();
				measure.item = item;
				// A new Event has width 0, so any other value was set by a MeasureItem listener.
				tree.notifyListeners(SWT.MeasureItem, measure);
				System.out.println(item.getText() + ": " + measure.width + " px reserved after the name"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		shell.setSize(320, 160);
		shell.open();
		while (!shell.isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		display.dispose();
		service.stop();
		// Ends the process even if threads started by the host or the service are still running.
		System.exit(0);
	}
}
