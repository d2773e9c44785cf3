package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.server.cloud.CloudPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog that displays the Account and Site manager with a themed, self-drawn title bar
 */
public class ThemedAccountManagerDialog extends Dialog
{
	private Composite						displayArea;

	// Theme variables
	private Color							bg;

	private Color							trim;

	private Color							textColor;

	private Composite						root;

	private Font							font;

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	public ThemedAccountManagerDialog(Shell parentShell)
	{
		super(parentShell);

		// remove the default title bar, the title bar is painted by the dialog itself
		setShellStyle(getDefaultOrientation() | SWT.NO_TRIM | SWT.APPLICATION_MODAL);
	}

	/**
	 * Create the button bar
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Set the parent composite background to match the shell
		parent.setBackground(bg);

		// create OK button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createContents(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		// Set up root window
		root = new Composite(parent, SWT.NONE);

		// Set up widget layout
		GridLayout layout = new GridLayout();
		// The 30-pixel top margin leaves room for the self-drawn title strip: the title is drawn
		// at y=5 and the separator line at y=25.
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
	 * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);

		// set shell title
		newShell.setText("Manage Applications and Accounts"); //$NON-NLS-1$
	}

	/**
	 * Whether the mouse button is held down on the title area
	 */
	private boolean		mouseDown	= false;

	/**
	 * Last mouse position while dragging the dialog
	 */
	private Point		lastMouse;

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

		// The theme's colors and font are freed with the dialog.
		root.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				bg.dispose();
				trim.dispose();
				textColor.dispose();
				font.dispose();
			}
		});

		parent.setBackground(bg);

		// The superclass composite holds the content. It gets the theme background so no default
		// color shows between the title strip and the widgets.
		Composite c = (Composite) super.createDialogArea(parent);
		c.setBackground(bg);

		// Adds mouse listeners to root for closing and dragging the dialog
		root.addMouseListener(new MouseListener()
		{

			public void mouseUp(MouseEvent e)
			{
				// Releasing the button ends any drag in progress.
				mouseDown = false;
				lastMouse = null;
			}

			public void mouseDown(MouseEvent e)
			{
				// Close, check
				if (e.x < root.getSize().x - 5 && e.x > root.getSize().x - 20)
				{
					// The hit zone runs from 20 to 5 pixels in from the right edge of root, which
					// lines up with the close icon drawn at shell width - 20.
					close();

				}

				// The press point is kept as the drag anchor, in root coordinates.
				mouseDown = true;
				lastMouse = new Point(e.x, e.y);
			}

			public void mouseDoubleClick(MouseEvent e)
			{

			}

		});

		root.addMouseMoveListener(new MouseMoveListener()
		{

			public void mouseMove(MouseEvent e)
			{
				// Move the shell by the distance the mouse was dragged
				if (mouseDown && lastMouse != null && (lastMouse.x != e.x || lastMouse.y != e.y))
				{
					// lastMouse is never updated because e.x/e.y are relative to root, which moves
					// with the shell. For example, pressing at (100,10) and moving to (110,12)
					// shifts the shell by (10,2), and the pointer is back at (100,10) within root.
					getShell().setLocation(getShell().getLocation().x + e.x - lastMouse.x,
							getShell().getLocation().y + e.y - lastMouse.y);
				}
			}
		});

		// Set up layout
		GridLayout cLayout = new GridLayout();
		c.setLayout(cLayout);

		// Adds paint listener to root
		root.addPaintListener(new PaintListener()
		{
			public void paintControl(final PaintEvent e)
			{
				e.gc.setBackground(bg);
				e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_WHITE));
				e.gc.fillRectangle(0, 0, getShell().getSize().x, getShell().getSize().y);

				// This draws a 5-pixel vertical gradient from the white foreground to the theme
				// background along the top edge.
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
				e.gc.drawString("Account and Site Management", 10, 5, true); //$NON-NLS-1$

				// X to close
				e.gc.drawImage(CloudPlugin.getImage("icons/ext_close.png"), //$NON-NLS-1$
						getShell().getSize().x - 20, 5);
			}
		});

		// Adds content border area
		displayArea = new Composite(c, SWT.NONE);
		displayArea.setBackground(bg);

		// sets layout of composite below
		GridLayout daLayout = new GridLayout(1, false);
		daLayout.marginHeight = 0;
		daLayout.marginWidth = 0;
		displayArea.setLayout(daLayout);

		// grid data, sets the preferred size
		GridData daData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// These are preferred sizes: the content area asks for 500x250 pixels but can still grow
		// with the dialog.
		daData.heightHint = 250;
		daData.widthHint = 500;
		displayArea.setLayoutData(daData);

		// Add editor
		AccountManagerWidget widget = new AccountManagerWidget();
		widget.createControl(displayArea);
		widget.setBackground(bg);

		return c;
	}

}
