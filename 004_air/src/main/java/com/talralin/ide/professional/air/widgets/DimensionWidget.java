/*
 * Shows a scaled preview of a desktop in which three window outlines (initial size, minimum size
 * and maximum size) are drawn from a DescriptorModel, and lets the user resize or move them by
 * dragging. createControl builds the desktop-size spinners, the scale combo and the canvas, then
 * sizes the canvas through updateCanvasDimensions. The paint listener converts model values from
 * desktop units to canvas pixels and caches the three drawn rectangles. The mouse listeners
 * hit-test those cached rectangles, convert pixel movement back to desktop units, and write the
 * new values through InitialWindowWidget setters before repainting. createControl must run before
 * setWidgetEnabled, which touches the controls without null checks.
 */
package com.talralin.ide.professional.air.widgets;

import com.talralin.ide.editors.unified.UnifiedColorManager;
import com.talralin.ide.professional.air.DescriptorModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

public class DimensionWidget implements ICanvasWidget
{
	/**
	 * Pixel width of the outline strokes and the tolerance band used by the hit tests.
	 */
	public static final int LINE_WIDTH = 3;
	public static final Color BACKGROUND_COLOR = UnifiedColorManager.getInstance().getColor(
			new RGB(125, 125, 125));
	public static final Color INITIAL_COLOR = UnifiedColorManager.getInstance().getColor(
			new RGB(155, 180, 193));
	public static final Color INITIAL_COLOR_DARK = UnifiedColorManager.getInstance().getColor(
			new RGB(73, 104, 120));
	/**
	 * The light colors draw the outlines on the canvas, while the dark variants are what the
	 * ICanvasWidget getters return.
	 */
	public static final Color MAX_COLOR = UnifiedColorManager.getInstance()
			.getColor(new RGB(112, 186, 109));
	public static final Color MAX_COLOR_DARK = UnifiedColorManager.getInstance().getColor(
			new RGB(57, 116, 54));
	public static final Color MIN_COLOR = UnifiedColorManager.getInstance().getColor(
			new RGB(196, 100, 100));
	public static final Color MIN_COLOR_DARK = UnifiedColorManager.getInstance().getColor(
			new RGB(106, 40, 40));

	// UI
	private Composite displayArea;
	private Canvas canvas;
	/**
	 * The defaults of 400 by 300 equal the default desktop of 1600 by 1200 at the default 1:4
	 * scale.
	 */
	private int canvasWidth = 400;
	private int canvasHeight = 300;

	private Label widthLabel;
	private Label heightLabel;
	private Spinner widthSpinner;
	private Spinner heightSpinner;
	private Label scaleLabel;
	private Combo scale;

	// drawing
	private Rectangle minRect;
	/**
	 * Rectangles from the last paint, in canvas pixels, used for hit-testing; they stay null until
	 * the first paint.
	 */
	private Rectangle maxRect;
	private Rectangle origRect;
	/**
	 * Holds the same object as one of the three cached rectangles, so the identity comparisons
	 * (==) in the mouse and paint code can tell which outline is being dragged.
	 */
	private Rectangle dragRect;

	// cursors/dragging
	private boolean mouseDown = false;
	/**
	 * Last mouse position during a drag; each move event applies only the movement since this
	 * point.
	 */
	private int mouseX = -1;
	private int mouseY = -1;
	/**
	 * Set while hovering and read during a drag to decide whether width, height or position
	 * changes.
	 */
	private Cursor currCursor = null;
	private Cursor ew;
	private Cursor ns;
	private Cursor move;

	private InitialWindowWidget widget;

	/**
	 * DimensionWidget
	 */
	public DimensionWidget()
	{
	}

	/**
	 * redraw
	 */
	public void redraw()
	{
		// Calling update after redraw paints at once instead of waiting for the event loop, so the
		// outline follows the drag without lag.
		if (canvas != null && !canvas.isDisposed())
		{
			canvas.redraw();
			canvas.update();
		}
	}

	/**
	 * setCanvasWidth
	 * 
	 * @param canvasWidth
	 */
	public void setCanvasWidth(int canvasWidth)
	{
		// Only stores the value; updateCanvasDimensions overwrites it from the spinners and scale
		// whenever they change.
		this.canvasWidth = canvasWidth;
	}

	/**
	 * setCanvasHeight
	 * 
	 * @param canvasHeight
	 */
	public void setCanvasHeight(int canvasHeight)
	{
		this.canvasHeight = canvasHeight;
	}

	/**
	 * @param x
	 * @param y
	 * @param target
	 * @return
	 */
	private boolean isOverEastWest(int x, int y, Rectangle target)
	{
		// Only valid if y is between top and bottom
		if ((x > (target.x + target.width - LINE_WIDTH)
				&& x < (target.x + target.width + LINE_WIDTH) && y > target.y) // near right edge, below top
				&& y < (target.y + target.height)) // above bottom
		{
			return true;
		}
		return false;
	}

	/**
	 * @param x
	 * @param y
	 * @param target
	 * @return
	 */
	private boolean isOverNorthSouth(int x, int y, Rectangle target)
	{
		// Only valid if x is between left and right
		if ((y > (target.y + target.height - LINE_WIDTH)
				&& y < (target.y + target.height + LINE_WIDTH) && x > target.x) // near bottom edge, right of left
				&& x < (target.x + target.width)) // left of right
		{
			return true;
		}
		return false;
	}

	/**
	 * @param x
	 * @param y
	 * @param target
	 * @return
	 */
	private boolean isOverMove(int x, int y, Rectangle target)
	{
		// Over the top or the left edge
		if (((y >= target.y && y <= (target.y + LINE_WIDTH) && x >= target.x && x <= (target.x + target.width)) // top
				|| (x >= target.x && x <= (target.x + LINE_WIDTH) && y >= target.y && y <= (target.y + target.height)))) // left
		{
			return true;
		}
		return false;
	}

	/**
	 * @param delta
	 * @return double
	 */
	private double scaleX(double delta)
	{
		// Converts a canvas-pixel distance to desktop units; with a 1600 desktop on a 400-pixel
		// canvas the factor is 4, so a 5-pixel drag becomes 20.
		return delta * ((double) widthSpinner.getSelection() / canvasWidth);
	}

	/**
	 * @param delta
	 * @return double
	 */
	private double scaleY(double delta)
	{
		return delta * ((double) heightSpinner.getSelection() / canvasHeight);
	}

	/**
	 * Scales the values relative to physical non-scaled location
	 * 
	 * @param value
	 * @return
	 */
	private double descaleX(double value)
	{
		// Inverse of scaleX: a desktop value of 800 on a 1600 desktop drawn 400 pixels wide maps
		// to 200 pixels.
		return value * ((double) canvasWidth / widthSpinner.getSelection());
	}

	/**
	 * Scales the values relative to physical non-scaled location
	 * 
	 * @param value
	 * @return double
	 */
	private double descaleY(double value)
	{
		return value * ((double) canvasHeight / heightSpinner.getSelection());
	}

	/**
	 * Re-calculate the sides of the canvas
	 */
	private void updateCanvasDimensions()
	{
		// The combo index matches the order the items were added in createControl; any other index
		// leaves the canvas size unchanged.
		int selection = scale.getSelectionIndex();
		switch (selection)
		{
			case 0: // 1:4
				// The cast truncates, so a width of 1601 at 1:4 gives 400.25, stored as 400.
				canvasWidth = (int) (widthSpinner.getSelection() * 0.25);
				canvasHeight = (int) (heightSpinner.getSelection() * 0.25);
				break;

			case 1: // 1:2
				canvasWidth = (int) (widthSpinner.getSelection() * 0.5);
				canvasHeight = (int) (heightSpinner.getSelection() * 0.5);
				break;

			case 2: // 3:4
				canvasWidth = (int) (widthSpinner.getSelection() * .75);
				canvasHeight = (int) (heightSpinner.getSelection() * .75);
				break;

			case 3: // 1:1
				canvasWidth = widthSpinner.getSelection();
				canvasHeight = heightSpinner.getSelection();
				break;
		}

		// Update the layout data
		GridData data = (GridData) canvas.getLayoutData();
		data.heightHint = canvasHeight;
		data.widthHint = canvasWidth;
		data.minimumHeight = canvasHeight;
		data.minimumWidth = canvasWidth;
		canvas.setLayoutData(data);

		// The owning widget must lay out again because the canvas may have grown or shrunk.
		widget.reLayout();
	}

	/**
	 * Create the control
	 * 
	 * @param model
	 * @param parametersComposite
	 * @param widget
	 */
	public void createControl(
			final DescriptorModel model,
			Composite parametersComposite,
			InitialWindowWidget widget)
	{
		// Stored first because updateCanvasDimensions, which runs at the end of this method, calls
		// widget.reLayout.
		this.widget = widget;
		displayArea = new Composite(parametersComposite, SWT.NONE);
		// The three cursors are created by this method, so they are released here when the display
		// area is disposed.
		displayArea.addDisposeListener(new DisposeListener()
		{

			public void widgetDisposed(DisposeEvent e)
			{
				if(ew != null && !ew.isDisposed())
				{
					ew.dispose();
				}
				
				if(ns != null && !ns.isDisposed())
				{
					ns.dispose();
				}
				
				if(move != null && !move.isDisposed())
				{
					move.dispose();
				}
			}

		});
		// Six columns hold the three label/control pairs on one row; the canvas spans all six on
		// the row below.
		GridLayout layout = new GridLayout(6, false);
		displayArea.setLayout(layout);
		GridData data = new GridData(SWT.FILL, SWT.FILL,
				true, true);
		displayArea.setLayoutData(data);

		// width field
		widthLabel = new Label(displayArea, SWT.LEFT);
		widthLabel.setText("Desktop Width:");
		widthSpinner = new Spinner(displayArea, SWT.BORDER);
		widthSpinner.setMinimum(0);
		widthSpinner.setMaximum(2000);
		// The initial value is set before the listener is added, so it does not call
		// updateCanvasDimensions while scale and canvas do not exist yet.
		widthSpinner.setSelection(1600);
		widthSpinner.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				updateCanvasDimensions();
			}
		});

		// height fields
		heightLabel = new Label(displayArea, SWT.LEFT);
		heightLabel.setText("Desktop Height:");
		heightSpinner = new Spinner(displayArea, SWT.BORDER);
		heightSpinner.setMinimum(0);
		heightSpinner.setMaximum(2000);
		heightSpinner.setSelection(1200);
		heightSpinner.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				updateCanvasDimensions();
			}
		});

		scaleLabel = new Label(displayArea, SWT.LEFT);
		scaleLabel.setText("Scale:");

		scale = new Combo(displayArea, SWT.READ_ONLY);
		scale.add("1:4");
		scale.add("1:2");
		scale.add("3:4");
		scale.add("1:1");
		scale.select(0);
		scale.addSelectionListener(new SelectionAdapter()
		{

			public void widgetSelected(SelectionEvent e)
			{
				updateCanvasDimensions();
			}
		});

		// canvas
		canvas = new Canvas(displayArea, SWT.DOUBLE_BUFFERED);
		// Cursors are created once and reused, and are compared by identity with currCursor to
		// choose the drag action.
		ew = new Cursor(parametersComposite.getDisplay(), SWT.CURSOR_SIZEWE);
		ns = new Cursor(parametersComposite.getDisplay(), SWT.CURSOR_SIZENS);
		move = new Cursor(parametersComposite.getDisplay(), SWT.CURSOR_HAND);

		// canvas size
		data = new GridData(SWT.FILL, SWT.FILL, true,
				true);
		data.horizontalSpan = 6;
		data.heightHint = canvasHeight;
		data.widthHint = canvasWidth;
		data.minimumHeight = canvasHeight;
		data.minimumWidth = canvasWidth;
		canvas.setLayoutData(data);
		canvas.addMouseListener(new MouseListener()
		{

			public void mouseUp(MouseEvent e)
			{
				mouseDown = false;
			}

			public void mouseDown(MouseEvent e)
			{
				// A disabled canvas ignores presses, so setWidgetEnabled(false) also blocks
				// dragging.
				if(!canvas.getEnabled())
				{
					return;
				}
				
				// When outlines overlap, the initial window wins over the minimum, and the minimum
				// over the maximum.
				if (isOverEastWest(e.x, e.y, origRect) || isOverNorthSouth(e.x, e.y, origRect)
						|| isOverMove(e.x, e.y, origRect))
				{
					mouseDown = true;
					mouseX = e.x;
					mouseY = e.y;
					dragRect = origRect;
				}
				else if (isOverEastWest(e.x, e.y, minRect) || isOverNorthSouth(e.x, e.y, minRect)
						|| isOverMove(e.x, e.y, minRect))
				{
					mouseDown = true;
					mouseX = e.x;
					mouseY = e.y;
					dragRect = minRect;
				}
				else if (isOverEastWest(e.x, e.y, maxRect) || isOverNorthSouth(e.x, e.y, maxRect)
						|| isOverMove(e.x, e.y, maxRect))
				{
					mouseDown = true;
					mouseX = e.x;
					mouseY = e.y;
					dragRect = maxRect;
				}
			}

			public void mouseDoubleClick(MouseEvent e)
			{
				// Do nothing

			}

		});

		canvas.addMouseMoveListener(new MouseMoveListener()
		{

			public void mouseMove(MouseEvent e)
			{
				if(!canvas.getEnabled())
				{
					return;
				}

				if (mouseDown) // If the mouse is down
				{
					// currCursor was fixed while hovering before the press, so the direction of a
					// drag is decided by where the press began.
					if (currCursor == ew) // east/west
					{
						if (origRect == dragRect) // original window rectangle
						{
							// TODO: I run a subtle (possibly epsilon) risk of
							// drift by converting back and forth ints to
							// doubles. Might need to store the values as
							// doubles internally. Also need to decide when to
							// do rounding and when to truncate.
							widget
									.setWindowWidth(Integer.toString(Integer.parseInt(model
											.getWidth())
											+ (int) scaleX(e.x - mouseX)));
						}
						else if (minRect == dragRect)
						{
							widget
									.setMinimumWidth(Integer.toString(Integer.parseInt(model
											.getMinimumWidth())
											+ (int) scaleX(e.x - mouseX)));
						}
						else if (maxRect == dragRect)
						{
							widget
									.setMaximumWidth(Integer.toString(Integer.parseInt(model
											.getMaximumWidth())
											+ (int) scaleX(e.x - mouseX)));
						}
					}
					else if (currCursor == ns)
					{
						if (origRect == dragRect)
						{
							widget.setWindowHeight(Integer.toString(Integer.parseInt(model
									.getHeight())
									+ (int) scaleY(e.y - mouseY)));

						}
						else if (minRect == dragRect)
						{
							widget.setMinimumHeight(Integer.toString(Integer.parseInt(model
									.getMinimumHeight())
									+ (int) scaleY(e.y - mouseY)));

						}
						else if (maxRect == dragRect)
						{
							widget.setMaximumHeight(Integer.toString(Integer.parseInt(model
									.getMaximumHeight())
									+ (int) scaleY(e.y - mouseY)));

						}
					}
					else if (currCursor == move)
					{
						// All three outlines share the same top-left corner, so a move changes
						// only the common X and Y position in the model, whichever rectangle was
						// grabbed.
						widget.setXPosition(Integer.toString(Integer.parseInt(model
								.getXPosition())
								+ (int) scaleX(e.x - mouseX)));
						widget.setYPosition(Integer.toString(Integer.parseInt(model
								.getYPosition())
								+ (int) scaleY(e.y - mouseY)));
					}

					// The stored position advances after each event so the next delta is
					// incremental rather than measured from the press point.
					redraw();
					mouseX = e.x;
					mouseY = e.y;
				}
				else
				{
					// When not dragging, the first matching test picks the cursor: right edges
					// before bottom edges before the top or left move band.
					if (isOverEastWest(e.x, e.y, origRect) || isOverEastWest(e.x, e.y, minRect)
							|| isOverEastWest(e.x, e.y, maxRect))
					{
						canvas.setCursor(ew);
						currCursor = ew;
					}
					else if (isOverNorthSouth(e.x, e.y, origRect)
							|| isOverNorthSouth(e.x, e.y, minRect)
							|| isOverNorthSouth(e.x, e.y, maxRect))
					{
						canvas.setCursor(ns);
						currCursor = ns;
					}
					else if (isOverMove(e.x, e.y, origRect) || isOverMove(e.x, e.y, minRect)
							|| isOverMove(e.x, e.y, maxRect))
					{
						canvas.setCursor(move);
						currCursor = move;
					}
					else
					{
						canvas.setCursor(null);
					}
				}

			}
		});

		// painting
		canvas.addPaintListener(new PaintListener()
		{

			public void paintControl(PaintEvent e)
			{
				// Model values are strings in desktop units; they are parsed and descaled to
				// canvas pixels each paint, so every outline always reflects the current model.
				double maxWidth = descaleX(Double.parseDouble(model.getMaximumWidth()));
				double maxHeight = descaleY(Double.parseDouble(model.getMaximumHeight()));
				double minWidth = descaleX(Double.parseDouble(model.getMinimumWidth()));
				double minHeight = descaleY(Double.parseDouble(model.getMinimumHeight()));
				double width = descaleX(Double.parseDouble(model.getWidth()));
				double height = descaleY(Double.parseDouble(model.getHeight()));
				int x = (int) descaleX(Integer.parseInt(model.getXPosition()));
				int y = (int) descaleY(Integer.parseInt(model.getYPosition()));

				int MAX_WIDTH_ENTRY = (int) maxWidth;
				int MAX_HEIGHT_ENTRY = (int) maxHeight;
				int MIN_WIDTH_ENTRY = (int) minWidth;
				int MIN_HEIGHT_ENTRY = (int) minHeight;
				int WIDTH_ENTRY = (int) width;
				int HEIGHT_ENTRY = (int) height;

				e.gc.setBackground(BACKGROUND_COLOR);
				// Fills the whole scaled desktop area, then draws a dotted border inset by one
				// pixel so its right and bottom lines stay inside the canvas.
				e.gc.fillRectangle(0, 0, canvasWidth, canvasHeight);
				e.gc.setLineStyle(SWT.LINE_DOT);
				e.gc.setForeground(UnifiedColorManager.getInstance().getColor(
						new RGB(220, 220, 220)));
				e.gc.drawRectangle(0, 0, canvasWidth - 1, canvasHeight - 1);
				e.gc.setLineWidth(LINE_WIDTH);
				e.gc.setLineStyle(SWT.LINE_SOLID);
				// The outline being dragged is drawn last so it is on top where outlines overlap;
				// with no drag the order is maximum, minimum, initial.
				if (dragRect == origRect)
				{
					e.gc.setForeground(MAX_COLOR);
					e.gc.drawRectangle(x, y, MAX_WIDTH_ENTRY, MAX_HEIGHT_ENTRY);
					e.gc.setForeground(MIN_COLOR);
					e.gc.drawRectangle(x, y, MIN_WIDTH_ENTRY, MIN_HEIGHT_ENTRY);
					e.gc.setForeground(INITIAL_COLOR);
					e.gc.drawRectangle(x, y, WIDTH_ENTRY, HEIGHT_ENTRY);
				}
				else if (dragRect == minRect)
				{
					e.gc.setForeground(MAX_COLOR);
					e.gc.drawRectangle(x, y, MAX_WIDTH_ENTRY, MAX_HEIGHT_ENTRY);

					e.gc.setForeground(INITIAL_COLOR);
					e.gc.drawRectangle(x, y, WIDTH_ENTRY, HEIGHT_ENTRY);

					e.gc.setForeground(MIN_COLOR);
					e.gc.drawRectangle(x, y, MIN_WIDTH_ENTRY, MIN_HEIGHT_ENTRY);
				}
				else if (dragRect == maxRect)
				{
					e.gc.setForeground(MIN_COLOR);
					e.gc.drawRectangle(x, y, MIN_WIDTH_ENTRY, MIN_HEIGHT_ENTRY);

					e.gc.setForeground(INITIAL_COLOR);
					e.gc.drawRectangle(x, y, WIDTH_ENTRY, HEIGHT_ENTRY);

					e.gc.setForeground(MAX_COLOR);
					e.gc.drawRectangle(x, y, MAX_WIDTH_ENTRY, MAX_HEIGHT_ENTRY);

				}
				else
				{
					e.gc.setForeground(MAX_COLOR);
					e.gc.drawRectangle(x, y, MAX_WIDTH_ENTRY, MAX_HEIGHT_ENTRY);

					e.gc.setForeground(MIN_COLOR);
					e.gc.drawRectangle(x, y, MIN_WIDTH_ENTRY, MIN_HEIGHT_ENTRY);

					e.gc.setForeground(INITIAL_COLOR);
					e.gc.drawRectangle(x, y, WIDTH_ENTRY, HEIGHT_ENTRY);
				}

				// Fields are updated in place rather than replaced so that dragRect, which holds
				// one of these objects, still matches by identity after a repaint.
				if (origRect == null)
				{
					origRect = new Rectangle(x, y, WIDTH_ENTRY, HEIGHT_ENTRY);
				}
				else
				{
					origRect.x = x;
					origRect.y = y;
					origRect.width = WIDTH_ENTRY;
					origRect.height = HEIGHT_ENTRY;
				}

				if (minRect == null)
				{
					minRect = new Rectangle(x, y, MIN_WIDTH_ENTRY, MIN_HEIGHT_ENTRY);
				}
				else
				{
					minRect.x = x;
					minRect.y = y;
					minRect.width = MIN_WIDTH_ENTRY;
					minRect.height = MIN_HEIGHT_ENTRY;
				}

				if (maxRect == null)
				{
					maxRect = new Rectangle(x, y, MAX_WIDTH_ENTRY, MAX_HEIGHT_ENTRY);
				}
				else
				{
					maxRect.x = x;
					maxRect.y = y;
					maxRect.width = MAX_WIDTH_ENTRY;
					maxRect.height = MAX_HEIGHT_ENTRY;
				}
			}
		});

		updateCanvasDimensions();
	}

	/**
	 * @see com.talralin.ide.professional.air.widgets.ICanvasWidget#getInitialWindowColor()
	 */
	public Color getInitialWindowColor()
	{
		// The getters give the darker shades, while the canvas draws with the lighter ones.
		return INITIAL_COLOR_DARK;
	}

	/**
	 * @see com.talralin.ide.professional.air.widgets.ICanvasWidget#getMaximumWindowColor()
	 */
	public Color getMaximumWindowColor()
	{
		return MAX_COLOR_DARK;
	}

	/**
	 * @see com.talralin.ide.professional.air.widgets.ICanvasWidget#getMinimumWindowColor()
	 */
	public Color getMinimumWindowColor()
	{
		return MIN_COLOR_DARK;
	}

	/**
	 * @see com.talralin.ide.professional.air.widgets.ICanvasWidget#setWidgetEnabled(boolean)
	 */
	public void setWidgetEnabled(boolean state)
	{
		// Disabling the canvas is what makes its mouse listeners return early, since they check
		// canvas.getEnabled.
		widthSpinner.setEnabled(state);
		heightSpinner.setEnabled(state);
		scale.setEnabled(state);
		canvas.setEnabled(state);
	}

}
