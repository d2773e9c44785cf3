/*
 * Shows the descriptor's application fields as labelled single-line Text widgets in a two-column
 * grid and keeps the DescriptorModel in step with them. Each field starts with the model's value,
 * and any edit, whether typed or made through the set methods or clear, rewrites all eleven of
 * those model fields from the widgets. The model's window fields are left alone.
 */
package com.talralin.ide.professional.air.widgets;

import com.talralin.ide.professional.air.DescriptorModel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Application widget: the application's fields, each written into the model as it changes.
 */
public class ApplicationWidget extends Composite
{
	private DescriptorModel model;

	private Text id;
	private Text name;
	private Text fileName;
	private Text version;
	private Text description;
	private Text copyright;
	private Text mainFile;
	private Text icon16;
	private Text icon32;
	private Text icon48;
	private Text icon128;

	/**
	 * ApplicationWidget
	 * 
	 * @param model
	 * @param parent
	 * @param style
	 */
	public ApplicationWidget(DescriptorModel model, Composite parent, int style)
	{
		super(parent, style);
		this.model = model;
		setLayout(new GridLayout(2, false));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// Row order follows these calls; updateModel needs all eleven fields, so none may fire a
		// modify event before the last is created.
		id = createField("ID:", model.getId());
		name = createField("Name:", model.getName());
		fileName = createField("File name:", model.getFilename());
		version = createField("Version:", model.getVersion());
		description = createField("Description:", model.getDescription());
		copyright = createField("Copyright:", model.getCopyright());
		mainFile = createField("Main file:", model.getContent());
		icon16 = createField("Icon 16 x 16:", model.getIcon16());
		icon32 = createField("Icon 32 x 32:", model.getIcon32());
		icon48 = createField("Icon 48 x 48:", model.getIcon48());
		icon128 = createField("Icon 128 x 128:", model.getIcon128());
	}

	private Text createField(String label, String value)
	{
		new Label(this, SWT.LEFT).setText(label);
		Text text = new Text(this, SWT.BORDER | SWT.SINGLE);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The value is set before the listener is added, so filling the field here does not call
		// updateModel while later fields are still null; a null value would make setText throw.
		text.setText(value);
		text.addModifyListener(new ModifyListener()
		{
			public void modifyText(ModifyEvent e)
			{
				// A change to one field copies every field, so after each edit the model matches
				// the whole form, not just the edited text.
				updateModel();
			}
		});
		return text;
	}

	/**
	 * Writes every field into the model.
	 */
	private void updateModel()
	{
		model.setId(id.getText());
		model.setName(name.getText());
		model.setFilename(fileName.getText());
		model.setVersion(version.getText());
		model.setDescription(description.getText());
		model.setCopyright(copyright.getText());
		model.setContent(mainFile.getText());
		model.setIcon16(icon16.getText());
		model.setIcon32(icon32.getText());
		model.setIcon48(icon48.getText());
		model.setIcon128(icon128.getText());
	}

	public void setID(String value)
	{
		// Text.setText fires a modify event, so each setter also updates the model.
		id.setText(value);
	}

	public void setName(String value)
	{
		name.setText(value);
	}

	public void setFileName(String value)
	{
		fileName.setText(value);
	}

	public void setVersion(String value)
	{
		version.setText(value);
	}

	public void setDescription(String value)
	{
		description.setText(value);
	}

	public void setCopyright(String value)
	{
		copyright.setText(value);
	}

	public void setMainFile(String value)
	{
		mainFile.setText(value);
	}

	public void setIcon16(String value)
	{
		icon16.setText(value);
	}

	public void setIcon32(String value)
	{
		icon32.setText(value);
	}

	public void setIcon48(String value)
	{
		icon48.setText(value);
	}

	public void setIcon128(String value)
	{
		icon128.setText(value);
	}

	/**
	 * Empties every field.
	 */
	public void clear()
	{
		// Each setText triggers updateModel, so the model is rewritten up to eleven times and ends
		// with every application field empty.
		setID("");
		setName("");
		setFileName("");
		setVersion("");
		setDescription("");
		setCopyright("");
		setMainFile("");
		setIcon16("");
		setIcon32("");
		setIcon48("");
		setIcon128("");
	}
}
