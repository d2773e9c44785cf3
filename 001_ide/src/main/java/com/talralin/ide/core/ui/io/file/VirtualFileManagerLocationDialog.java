package com.talralin.ide.core.ui.io.file;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import com.talralin.ide.core.io.IVirtualFileManager;
import com.talralin.ide.core.ui.SWTUtils;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the dialogs that edit a remote site (a virtual file manager). open returns the item
 * after OK, or null after Cancel or the close box.
 */
public abstract class VirtualFileManagerLocationDialog extends Dialog
{
	/**
	 * The dialog's shell, made by createContents
	 */
	protected Shell shell;

	/**
	 * Shows the progress of Test
	 */
	protected ProgressMonitorPart progressMonitorPart;

	/**
	 * Set to null by Cancel or the close box, after which getItem returns null.
	 */
	private IVirtualFileManager item;
	private boolean newItem;

	/**
	 * @param parent
	 * @param style
	 */
	public VirtualFileManagerLocationDialog(Shell parent, int style)
	{
		super(parent, style);
	}

	/**
	 * @return the edited item, or null once cancelled
	 */
	public IVirtualFileManager getItem()
	{
		return item;
	}

	/**
	 * @param vfm
	 *            the item to edit
	 * @param isNewItem
	 *            true when the item is being created
	 */
	public void setItem(IVirtualFileManager vfm, boolean isNewItem)
	{
		item = vfm;
		newItem = isNewItem;
	}

	/**
	 * @return true when the item is being created
	 */
	public boolean isNewItem()
	{
		return newItem;
	}

	/**
	 * Makes the close box act as Cancel.
	 * 
	 * @param shell
	 */
	protected void addCloseBoxListener(Shell shell)
	{
		// Only the close box sends SWT.Close here; OK and Cancel call dispose, which does not send
		// it, so OK keeps the item.
		shell.addListener(SWT.Close, new Listener()
		{
			public void handleEvent(Event event)
			{
				item = null;
			}
		});
	}

	/**
	 * Closes the dialog leaving the item untouched; open then returns null.
	 */
	protected void handleCancel()
	{
		item = null;
		// The item is cleared before the shell is disposed, so getItem reads null from then on.
		shell.dispose();
	}

	/**
	 * Creates the shell and its widgets, then fills them through setInitialFieldValues.
	 */
	protected abstract void createContents();

	/**
	 * Fills the fields from the item.
	 */
	protected abstract void setInitialFieldValues();

	/**
	 * @return true when every required field is filled
	 */
	protected abstract boolean validateFields();

	/**
	 * Stores the fields into the item.
	 */
	protected abstract void setUpdatedValues();

	/**
	 * Validates the fields; when some are missing, tells the user which.
	 */
	private boolean checkFields()
	{
		// validateFields is expected to mark empty fields with REQUIRED_COLOR; collectEmptyFields
		// finds them by that mark.
		if (validateFields())
		{
			return true;
		}
		List<String> names = new ArrayList<String>();
		// The search starts at the shell and goes down through every nested composite.
		collectEmptyFields(shell, names);
		MessageDialog.openWarning(shell, Messages.VirtualFileManagerLocationDialog_RequiredFields, NLS.bind(
				Messages.VirtualFileManagerLocationDialog_FieldsRequired, String.join(", ", names))); //$NON-NLS-1$
		return false;
	}

	/**
	 * Names each field validateFields marked empty by the label before it.
	 */
	private static void collectEmptyFields(Composite parent, List<String> names)
	{
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++)
		{
			if (children[i] instanceof Composite)
			{
				collectEmptyFields((Composite) children[i], names);
			}
			else if (SWTUtils.REQUIRED_COLOR.equals(children[i].getBackground()) && i > 0 && children[i - 1] instanceof Label)
			{
				// Colons are stripped, so "Host name:" is listed as "Host name".
				names.add(((Label) children[i - 1]).getText().replace(":", "").trim()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/**
	 * OK: stores the fields into the item and closes, once the required fields are filled.
	 */
	public static class OkButtonSelectionAdapter extends SelectionAdapter
	{
		private VirtualFileManagerLocationDialog dialog;

		/**
		 * @param dialog
		 */
		public OkButtonSelectionAdapter(VirtualFileManagerLocationDialog dialog)
		{
			this.dialog = dialog;
		}

		/**
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e)
		{
			// On failure checkFields has already warned the user, and the dialog stays open.
			if (dialog.checkFields())
			{
				// Values are read before dispose, while the widgets still exist.
				dialog.setUpdatedValues();
				dialog.shell.dispose();
			}
		}
	}

	/**
	 * Test: connects a copy of the item holding the fields' values, so Cancel still leaves the item
	 * untouched, then reports success or the connection error.
	 */
	public static class TestButtonSelectionAdapter extends SelectionAdapter
	{
		private VirtualFileManagerLocationDialog dialog;

		/**
		 * @param dialog
		 */
		public TestButtonSelectionAdapter(VirtualFileManagerLocationDialog dialog)
		{
			this.dialog = dialog;
		}

		/**
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent e)
		{
			if (!dialog.checkFields())
			{
				return;
			}
			IVirtualFileManager original = dialog.item;
			// Testing a clone leaves the real item unchanged if the user cancels.
			final IVirtualFileManager copy = original.cloneManager();
			try
			{
				// setUpdatedValues writes into item, so item points to the copy for that one call.
				// The finally puts the original back even if it throws.
				dialog.item = copy;
				dialog.setUpdatedValues();
			}
			finally
			{
				dialog.item = original;
			}
			// The name is read here on the UI thread, before the work moves off it.
			final String name = copy.getNickName();
			Throwable error = null;
			// Disabling the shell blocks a second Test or OK while connecting; the finally below
			// enables it again.
			dialog.shell.setEnabled(false);
			try
			{
				// With fork true, connect runs off the UI thread while the display keeps handling
				// events, and progress shows in progressMonitorPart.
				ModalContext.run(new IRunnableWithProgress()
				{
					public void run(IProgressMonitor monitor) throws InvocationTargetException
					{
						monitor.beginTask(NLS.bind(Messages.VirtualFileManagerLocationDialog_Connecting, name),
								IProgressMonitor.UNKNOWN);
						try
						{
							copy.connect();
							// Disconnect runs only after connect succeeds.
							copy.disconnect();
						}
						catch (Exception ex)
						{
							// Wrapping lets any exception pass through ModalContext; getCause
							// below unwraps it.
							throw new InvocationTargetException(ex);
						}
						finally
						{
							monitor.done();
						}
					}
				}, true, dialog.progressMonitorPart, dialog.shell.getDisplay());
			}
			catch (InvocationTargetException ex)
			{
				// The cause is the connection error itself, so its message is what the user sees.
				error = ex.getCause();
			}
			catch (InterruptedException ex)
			{
				// A cancelled test is reported as a failed connection.
				error = ex;
			}
			finally
			{
				dialog.shell.setEnabled(true);
			}
			if (error == null)
			{
				MessageDialog.openInformation(dialog.shell, Messages.VirtualFileManagerLocationDialog_TestConnection,
						NLS.bind(Messages.VirtualFileManagerLocationDialog_ConnectionSucceeded, name));
			}
			else
			{
				MessageDialog.openError(dialog.shell, Messages.VirtualFileManagerLocationDialog_TestConnection,
						NLS.bind(Messages.VirtualFileManagerLocationDialog_ConnectionFailed, error.getLocalizedMessage()));
			}
		}
	}
}
