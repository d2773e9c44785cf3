/*
 * Builds an SWT panel that shows the cloud model's user, a button opening a username and password
 * dialog, and a table of the user's sites with their domains and running state. createControl must
 * run before refresh or setBackground, because it creates the controls they use. It also registers
 * a listener on the model's user and removes it when the panel is disposed. Each model change is
 * posted through asyncExec to refresh, which rebuilds the table on the UI thread from the user's
 * current sites.
 */
package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.core.model.IModelListener;
import com.talralin.ide.core.model.IModifiableObject;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.services.model.studio.StudioUser;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows the signed-in account and its sites, following the model's changes, and adds an existing account
 */
public class AccountManagerWidget
{
	/**
	 * Root composite. Its disposal removes the model listener, and refresh checks it before
	 * touching any child control.
	 */
	private Composite		displayArea;

	private Label			accountLabel;

	private Table			sitesTable;

	/**
	 * Kept in a field so that the dispose listener removes the same instance that was added.
	 */
	private IModelListener	listener;

	/**
	 * @param parent
	 */
	public void createControl(Composite parent)
	{
		displayArea = new Composite(parent, SWT.NONE);
		// Two columns: the account label and the add button share the first row, and the table
		// spans both columns below them.
		displayArea.setLayout(new GridLayout(2, false));
		displayArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		accountLabel = new Label(displayArea, SWT.LEFT);
		accountLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		Button add = new Button(displayArea, SWT.PUSH);
		add.setText("Add Existing Account..."); //$NON-NLS-1$
		add.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				new UsernamePasswordDialog(displayArea.getShell()).open();
			}
		});

		sitesTable = new Table(displayArea, SWT.BORDER | SWT.FULL_SELECTION);
		sitesTable.setHeaderVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
		tableData.horizontalSpan = 2;
		sitesTable.setLayoutData(tableData);
		String[] columns = { "Site", "Domains", "Running" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Pixel widths, matched by index to the column titles above.
		int[] widths = { 80, 320, 70 };
		for (int i = 0; i < columns.length; i++)
		{
			TableColumn column = new TableColumn(sitesTable, SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}

		// the model may change on a job's thread
		listener = new IModelListener()
		{
			public void modelChanged(IModifiableObject model)
			{
				// Skips posting once the panel is disposed. refresh checks again, because disposal
				// can happen between the post and the run.
				if (!displayArea.isDisposed())
				{
					displayArea.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							refresh();
						}
					});
				}
			}
		};
		CloudModel.getModel().getUser().addListener(listener);
		displayArea.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				CloudModel.getModel().getUser().removeListener(listener);
			}
		});

		// Fills the panel once at creation, since the listener only fires on later changes.
		refresh();
	}

	private void refresh()
	{
		if (displayArea.isDisposed())
		{
			return;
		}
		StudioUser user = CloudModel.getModel().getUser();
		accountLabel.setText(user.hasCredentials() ? "Account: " + user.getUsername() : "No account signed in"); //$NON-NLS-1$ //$NON-NLS-2$
		// Clears every row before re-adding, so repeated refreshes don't list a site twice.
		sitesTable.removeAll();
		// The cast relies on the user's sites holding a StudioSite array.
		for (StudioSite site : (StudioSite[]) user.getSites().getItems())
		{
			StringBuilder domains = new StringBuilder();
			for (Domain domain : site.getDomains().getItems())
			{
				// A comma goes only between names: domains a and b give "a, b", and a site with no
				// domains gets an empty cell.
				domains.append(domains.length() > 0 ? ", " : "").append(domain.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			TableItem item = new TableItem(sitesTable, SWT.NONE);
			item.setText(new String[] { site.getName(), domains.toString(), site.isRunning() ? "yes" : "no" }); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Lays the panel out again so the label's width follows its new text.
		displayArea.layout(true);
	}

	/**
	 * @param color
	 */
	public void setBackground(Color color)
	{
		displayArea.setBackground(color);
		// The label is coloured separately from the composite; the button and table keep their own
		// colours.
		accountLabel.setBackground(color);
	}
}
