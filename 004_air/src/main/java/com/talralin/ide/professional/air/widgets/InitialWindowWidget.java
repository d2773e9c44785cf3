/*
 * Edits the initial window settings of a descriptor model: a column of size and position fields, a
 * chrome combo and check boxes, next to a dimension canvas. Every text change and every selection
 * runs updateModel, which copies all fields into the one shared model and then redraws the canvas.
 * The showing flag lets show load a whole set of values into the fields and write them back only
 * once, at the end, so half-loaded fields are never written. The canvas control is created last,
 * after the fields have been filled from the model.
 */
package com.talralin.ide.professional.air.widgets;

import com.talralin.ide.professional.air.DescriptorModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Initial window widget: the window's fields beside the dimension canvas, all over one model.
 */
public class InitialWindowWidget extends Composite
{
	/**
	 * The constructor's model, kept for the widget's life and never replaced; clear reads a fresh
	 * model's defaults but still writes them into this one.
	 */
	private DescriptorModel model;
	/**
	 * Canvas helper; it also supplies the label colors for the initial, minimum and maximum size
	 * fields.
	 */
	private ICanvasWidget dimensions;

	private Composite fields;
	private Text width;
	private Text height;
	private Text x;
	private Text y;
	private Text minimumWidth;
	private Text minimumHeight;
	private Text maximumWidth;
	private Text maximumHeight;
	private Button resizable;
	private Button maximizable;
	private Button minimizable;
	private Combo chrome;
	private Button transparent;
	/**
	 * True while show is filling the fields, so the listeners' calls to updateModel return at once
	 * instead of writing half-loaded values.
	 */
	private boolean showing;

	/**
	 * Shared by all eight number fields, so any keystroke in any of them writes the whole form to
	 * the model.
	 */
	private ModifyListener modified = new ModifyListener()
	{
		public void modifyText(ModifyEvent e)
		{
			updateModel();
		}
	};

	/**
	 * Shared by the chrome combo and the four check boxes.
	 */
	private SelectionAdapter selected = new SelectionAdapter()
	{
		public void widgetSelected(SelectionEvent e)
		{
			updateModel();
		}
	};

	/**
	 * InitialWindowWidget
	 * 
	 * @param model
	 * @param parent
	 * @param style
	 */
	public InitialWindowWidget(DescriptorModel model, Composite parent, int style)
	{
		super(parent, style);
		this.model = model;
		this.dimensions = new DimensionWidget();
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fields = new Composite(this, SWT.NONE);
		// Each createNumber call adds a label and then a text box, which together fill one row of
		// these two columns.
		fields.setLayout(new GridLayout(2, false));
		fields.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));

		// Width and height share the initial window color; X and Y pass null, which gives their
		// labels the default foreground.
		width = createNumber("Width:", dimensions.getInitialWindowColor());
		height = createNumber("Height:", dimensions.getInitialWindowColor());
		x = createNumber("X:", null);
		y = createNumber("Y:", null);
		minimumWidth = createNumber("Minimum width:", dimensions.getMinimumWindowColor());
		minimumHeight = createNumber("Minimum height:", dimensions.getMinimumWindowColor());
		maximumWidth = createNumber("Maximum width:", dimensions.getMaximumWindowColor());
		maximumHeight = createNumber("Maximum height:", dimensions.getMaximumWindowColor());
		new Label(fields, SWT.LEFT).setText("Window chrome:");
		chrome = new Combo(fields, SWT.READ_ONLY);
		chrome.setItems(new String[] { "standard", "none" });
		chrome.addSelectionListener(selected);
		transparent = createCheck("Transparent");
		resizable = createCheck("Resizable");
		maximizable = createCheck("Maximizable");
		minimizable = createCheck("Minimizable");
		// The listeners are already attached at this point, so only the showing flag stops each
		// setText from writing the model back.
		show(model);

		dimensions.createControl(model, this, this);
	}

	/**
	 * Adds a label and a 60 pixel wide text box as one row of the fields grid, and hooks the text
	 * box to the shared modify listener.
	 */
	private Text createNumber(String label, Color color)
	{
		Label l = new Label(fields, SWT.LEFT);
		l.setText(label);
		l.setForeground(color);
		Text text = new Text(fields, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(60, SWT.DEFAULT));
		text.addModifyListener(modified);
		return text;
	}

	private Button createCheck(String label)
	{
		Button button = new Button(fields, SWT.CHECK);
		button.setText(label);
		// Spans both columns, so each check box gets a row of its own.
		button.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		button.addSelectionListener(selected);
		return button;
	}

	/**
	 * Shows the given window values in the fields, then writes them all into the model at once.
	 */
	private void show(DescriptorModel values)
	{
		showing = true;
		setWindowWidth(values.getWidth());
		setWindowHeight(values.getHeight());
		setXPosition(values.getXPosition());
		setYPosition(values.getYPosition());
		setMinimumWidth(values.getMinimumWidth());
		setMinimumHeight(values.getMinimumHeight());
		setMaximumWidth(values.getMaximumWidth());
		setMaximumHeight(values.getMaximumHeight());
		setWindowChrome(values.getSystemChrome());
		setTransparent(values.getTransparent());
		// The model keeps these flags as strings, and only exactly "true" checks the box, so null,
		// "yes" or "TRUE" all leave it unchecked.
		setResizable("true".equals(values.getResizable()));
		setMaximizable("true".equals(values.getMaximizable()));
		setMinimizable("true".equals(values.getMinimizable()));
		// Cleared before the single write; otherwise updateModel would return at once and the
		// model would keep its old values.
		showing = false;
		updateModel();
	}

	/**
	 * Writes the fields into the model and redraws the canvas. A size or position field is
	 * written only while it holds a whole number, since the canvas parses it.
	 */
	private void updateModel()
	{
		if (showing)
		{
			return;
		}
		// A size or position field that is not a whole number falls back to the model's current
		// value, so "" or "64x" leave the model as it was.
		model.setWidth(number(width, model.getWidth()));
		model.setHeight(number(height, model.getHeight()));
		model.setXPosition(number(x, model.getXPosition()));
		model.setYPosition(number(y, model.getYPosition()));
		model.setMinimumWidth(number(minimumWidth, model.getMinimumWidth()));
		model.setMinimumHeight(number(minimumHeight, model.getMinimumHeight()));
		model.setMaximumWidth(number(maximumWidth, model.getMaximumWidth()));
		model.setMaximumHeight(number(maximumHeight, model.getMaximumHeight()));
		// The combo text is written as it stands.
		model.setSystemChrome(chrome.getText());
		// Each check box is written as the string "true" or "false".
		model.setTransparent(Boolean.toString(transparent.getSelection()));
		model.setResizable(Boolean.toString(resizable.getSelection()));
		model.setMaximizable(Boolean.toString(maximizable.getSelection()));
		model.setMinimizable(Boolean.toString(minimizable.getSelection()));
		dimensions.redraw();
	}

	private String number(Text text, String old)
	{
		// Accepts an optional minus sign followed by one or more digits and nothing else. For
		// example, "640" and "-20" pass, while "", " 640" and "6.4" return old. No range is
		// checked, so a digit run too long for an int also passes.
		return text.getText().matches("-?\\d+") ? text.getText() : old;
	}

	/**
	 * Like each text setter here, this fires the modify listener, which writes the model unless
	 * show is running.
	 */
	public void setWindowWidth(String value)
	{
		width.setText(value);
	}

	public void setWindowHeight(String value)
	{
		height.setText(value);
	}

	public void setXPosition(String value)
	{
		x.setText(value);
	}

	public void setYPosition(String value)
	{
		y.setText(value);
	}

	public void setMinimumWidth(String value)
	{
		minimumWidth.setText(value);
	}

	public void setMinimumHeight(String value)
	{
		minimumHeight.setText(value);
	}

	public void setMaximumWidth(String value)
	{
		maximumWidth.setText(value);
	}

	public void setMaximumHeight(String value)
	{
		maximumHeight.setText(value);
	}

	/**
	 * The chrome and check box setters call updateModel themselves, since changing a selection in
	 * code fires no selection listener.
	 */
	public void setWindowChrome(String value)
	{
		chrome.setText(value);
		updateModel();
	}

	public void setTransparent(String value)
	{
		transparent.setSelection("true".equals(value));
		updateModel();
	}

	public void setResizable(boolean value)
	{
		resizable.setSelection(value);
		updateModel();
	}

	public void setMaximizable(boolean value)
	{
		maximizable.setSelection(value);
		updateModel();
	}

	public void setMinimizable(boolean value)
	{
		minimizable.setSelection(value);
		updateModel();
	}

	/**
	 * Sets every field back to a new model's values.
	 */
	public void clear()
	{
		// The fresh model's defaults go into the fields, and updateModel then copies them into
		// this widget's own model.
		show(new DescriptorModel());
	}

	/**
	 * Lays the widget out again, after the canvas changed its size.
	 */
	public void reLayout()
	{
		layout(true, true);
		// The parent is laid out too, so it can give this widget its new size.
		getParent().layout(true, true);
	}
}
