/*
 * Edits the file types of a descriptor model. A three-column table shows name, extension and
 * content type, and its cells can be edited in place; a group below it shows the selected entry's
 * description and four icon paths, each with a preview image. Each table row carries a
 * FileTypeModel as its data. Cell and field edits write straight into that object, while adding or
 * removing a row makes updateFiletypes rebuild the model's list from the rows. Loaded previews are
 * cached until dispose, and the selected entry is remembered so setWidgetsEnabled can select it
 * again later.
 */
package com.talralin.ide.professional.air.widgets;

import com.talralin.ide.core.ui.CoreUIPlugin;
import com.talralin.ide.core.ui.EclipseUIUtils;
import com.talralin.ide.core.ui.SWTUtils;
import com.talralin.ide.professional.air.DescriptorModel;
import com.talralin.ide.professional.air.FileTypeModel;
import com.talralin.ide.professional.air.IValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;

/**
 * Filetypes widget.
 */
public class FiletypesWidget extends Composite
{
	/**
	 * Column 0 holds the name, column 1 the extension and column 2 the content type, the same
	 * indices disposeEditor uses to pick which FileTypeModel setter to call.
	 */
	private Table filetypes;
	/**
	 * One editor shared by every cell: a double-click places a new Text into it, and disposeEditor
	 * later reads the edited row back from it.
	 */
	private TableEditor editor;
	private Composite buttons;
	private Button add;
	private Button remove;
	
	/**
	 * Receives the whole FileTypeModel list from updateFiletypes each time a row is added or
	 * removed.
	 */
	private DescriptorModel model;
	private Group selection;
	
	/**
	 * Description
	 */
	private Label descriptionLabel;
	private Text descriptionText;
	
	/**
	 * Icon 16
	 */
	private Label icon16;
	/**
	 * For each icon size, the bare label shows the size caption, the ...Label shows the preview
	 * image, the Text holds a project-relative path and the Button opens the file chooser.
	 */
	private Label icon16Label;
	private Text icon16Text;
	private Button icon16Browse;
	
	/**
	 * Icon 32
	 */
	private Label icon32;
	private Label icon32Label;
	private Text icon32Text;
	private Button icon32Browse;
	
	/**
	 * Icon 48
	 */
	private Label icon48;
	private Label icon48Label;
	private Text icon48Text;
	private Button icon48Browse;
	
	/**
	 * Icon 128
	 */
	private Label icon128;
	private Label icon128Label;
	private Text icon128Text;
	private Button icon128Browse;
	
	/**
	 * Icon paths are resolved against this project, and it is the single root of the Browse
	 * dialog; when it is null, fillBottomSection loads no previews.
	 */
	private IProject project;
	/**
	 * Keyed by absolute OS path, so showing the same icon again reuses one Image; these images are
	 * disposed in dispose.
	 */
	private Map<String, Image> images = new HashMap<String, Image>();
	
	/**
	 * Stays null until setValidator is called, and runValidator does nothing while it is null.
	 */
	private IValidator validator;
	
	/**
	 * Filetypes widget keeps track of the selected filetype to restore its state when it has been disabled
	 */
	private FileTypeModel selected;
	/**
	 * True while a Browse handler sets the chosen path, which counts as the user's edit of the field
	 */
	private boolean browsing;
	/**
	 * main holds every other control, and its preferred size sets the scroll minimum in
	 * setScrollSize.
	 */
	private ScrolledComposite scrolls;
	private Composite main;

	/**
	 * FiletypesWidget
	 * 
	 * @param project
	 * @param model
	 * @param parent
	 * @param style
	 */
	public FiletypesWidget(IProject project, DescriptorModel model, Composite parent, int style)
	{
		super(parent, style);
		
		this.project = project;
		this.model = model;
		// The controls must exist before setFileTypeEnabled touches them; the detail fields start
		// disabled because no row is selected yet.
		this.createFiletypesWidget();
		this.setFileTypeEnabled(false);
		this.setScrollSize();
	}
	
	/**
	 * Create the filetypes tab.
	 */
	private void createFiletypesWidget()
	{
		GridData data;		
		GridLayout layout;
		
		layout = new GridLayout(1, false);
		
		this.setLayout(layout);
		this.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Content goes into main inside this scrolled composite, so a host too small for the table
		// and icon rows scrolls instead of clipping them.
		this.scrolls = new ScrolledComposite(this, SWT.H_SCROLL | SWT.V_SCROLL);
		
		this.scrolls.setExpandHorizontal(true);
		this.scrolls.setExpandVertical(true);
		this.scrolls.setLayout(new GridLayout(1, true));
		this.scrolls.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		this.main = new Composite(this.scrolls, SWT.NONE);
		this.main.setLayout(new GridLayout(1, false));
		this.main.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		this.scrolls.setContent(this.main);
		// Any resize or move of main recomputes the scroll minimum, so the scroll bars follow the
		// content's preferred size.
		this.main.addControlListener(new ControlListener()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlListener#controlResized(org.eclipse.swt.events.ControlEvent)
			 */
			public void controlResized(ControlEvent e)
			{
				setScrollSize();
			}
			
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ControlListener#controlMoved(org.eclipse.swt.events.ControlEvent)
			 */
			public void controlMoved(ControlEvent e)
			{
				setScrollSize();
			}
		});
		
		this.buttons = new Composite(this.main, SWT.NONE);
		
		// Two columns with zero margins keep Add and Remove side by side, lined up with the
		// table's left edge.
		GridLayout bLayout = new GridLayout(2, false);
		bLayout.marginHeight = 0;
		bLayout.marginWidth = 0;
		
		this.buttons.setLayout(bLayout);
		
		this.add = new Button(this.buttons, SWT.PUSH);
		this.add.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// Add always inserts the same default entry, even when a row with extension "txt"
				// already exists; the user then edits the cells.
				FileTypeModel m = new FileTypeModel();
				m.setName("Text");
				
				m.setExtension("txt");
				m.setContentType("text/plain");
				
				TableItem item = new TableItem(filetypes, SWT.NULL);
				item.setData(m);
				item.setText(0, m.getName());
				item.setText(1, m.getExtension());
				item.setText(2, m.getContentType());
				// Publishes the list with the new row to the model and revalidates.
				updateFiletypes();
			}
		});
		this.add.setText("Add");
		this.add.setImage(SWTUtils.getImage(CoreUIPlugin.getDefault(), "/icons/add.gif"));
		
		this.remove = new Button(this.buttons, SWT.PUSH);
		this.remove.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// The table is SWT.SINGLE, so the count is 0 or 1; with nothing selected, Remove
				// does nothing.
				if (filetypes.getSelectionCount() == 1)
				{
					// Disposing the item deletes the row, and its FileTypeModel leaves the model
					// only when updateFiletypes rebuilds the list below.
					filetypes.getSelection()[0].dispose();
					
					// Empties the detail fields and previews so they no longer show the removed
					// entry.
					descriptionText.setText("");
					
					icon16Text.setText("");
					icon32Text.setText("");
					icon48Text.setText("");
					icon128Text.setText("");
					
					icon16Label.setImage(null);
					icon32Label.setImage(null);
					icon48Label.setImage(null);
					icon128Label.setImage(null);
					
					setFileTypeEnabled(false);
					
					layout(true, true);

					remove.setEnabled(false);
					
					// Clearing selected stops restoreSelection from selecting the removed entry
					// again.
					selected = null;
					
					updateFiletypes();
				}
			}
		}); 
		this.remove.setText("Remove");
		this.remove.setImage(SWTUtils.getImage(CoreUIPlugin.getDefault(), "/icons/delete.gif"));
		this.remove.setEnabled(false);
		
		this.filetypes = new Table(this.main, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		this.filetypes.setHeaderVisible(true);
		this.filetypes.setLinesVisible(true);
		this.filetypes.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				// Stores the clicked row's entry so the detail fields show it; any selection, even
				// of a row without a FileTypeModel, enables Remove.
				Object data = e.item.getData();
				if (data instanceof FileTypeModel)
				{
					FileTypeModel ftm = (FileTypeModel)data;
					
					selected = ftm;
					
					fillBottomSection(ftm);
				}
				
				FiletypesWidget.this.remove.setEnabled(true);
			}
		});
		
		this.filetypes.addMouseListener(new MouseAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.MouseAdapter#mouseDoubleClick(org.eclipse.swt.events.MouseEvent)
			 */
			public void mouseDoubleClick(MouseEvent e)
			{
				if (filetypes.getSelectionCount() == 1)
				{
					TableItem tableItem = filetypes.getSelection()[0];
		
					// Finds the column whose cell bounds contain the click point; a click outside
					// every cell leaves targetColumn at -1 and no editor opens.
					int columns = filetypes.getColumnCount();
					int i = 0;
					int targetColumn = -1;
					while (i < columns)
					{
						Rectangle bounds = tableItem.getBounds(i);
						if (bounds.contains(e.x, e.y))
						{
							targetColumn = i;
							break;
						}
						
						i++;
					}
					
					if (targetColumn == -1)
					{
						return;
					}
					
					// Copied into a final local so the key and focus listeners below can capture
					// it.
					final int finalColumn = targetColumn;
					
					
					// The Text is a child of the table so the TableEditor can lay it over the
					// cell; it starts with the cell's current text.
					final Text textEditor = new Text(filetypes, SWT.NONE);
					textEditor.setText(tableItem.getText(targetColumn));

					textEditor.addModifyListener(new ModifyListener()
					{
						/*
						 * (non-Javadoc)
						 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
						 */
						public void modifyText(ModifyEvent e)
						{
					
						}
					});
					
					textEditor.addKeyListener(new KeyAdapter()
					{
						/*
						 * (non-Javadoc)
						 * @see org.eclipse.swt.events.KeyAdapter#keyPressed(org.eclipse.swt.events.KeyEvent)
						 */
						public void keyPressed(KeyEvent e)
						{
							// Escape, Enter and Return each end editing through disposeEditor,
							// which copies the current text into the cell and the entry.
							if (e.character == SWT.ESC || e.character == '\n' || e.character == '\r')
							{
								disposeEditor(finalColumn, textEditor);
							}
						}
					});
					
					// Losing focus also ends editing, so clicking anywhere else keeps the typed
					// value.
					textEditor.addFocusListener(new FocusAdapter()
					{
						/*
						 * (non-Javadoc)
						 * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
						 */
						public void focusLost(FocusEvent e)
						{
							disposeEditor(finalColumn, textEditor);
						}
					});
						
					// Selecting all of the text means the first key typed replaces the old value.
					textEditor.selectAll();
					textEditor.setFocus();
					
					editor.setEditor(textEditor, tableItem, targetColumn);					
				}
			}
		});
		
		// grabHorizontal stretches the editor to the cell width, and the editor is never narrower
		// than 100 pixels.
		this.editor = new TableEditor(this.filetypes);
		this.editor.horizontalAlignment = SWT.LEFT;
		this.editor.grabHorizontal = true;
		this.editor.minimumWidth = 100;
		
		TableColumn column0 = new TableColumn(this.filetypes, SWT.LEFT);
		column0.setWidth(100);
		column0.setText("Name");
		
		TableColumn column1 = new TableColumn(this.filetypes, SWT.LEFT);
		column1.setText("Extension");
		column1.setWidth(100);
		
		TableColumn column2 = new TableColumn(this.filetypes, SWT.LEFT);
		column2.setWidth(100);
		column2.setText("Content Type");
		
		// The table fills the width but keeps a fixed 200-pixel height hint.
		data = new GridData(SWT.FILL, SWT.FILL, true, false);
		data.heightHint = 200;
		
		this.filetypes.setLayoutData(data);
		
		this.selection = new Group(this.main, SWT.NONE);
		this.selection.setText("Filetype:");
		// Four columns give each icon one row of caption, preview, path field and Browse button;
		// the description label plus its text spanning three columns fill a row the same way.
		layout = new GridLayout(4, false);
		this.selection.setLayout(layout);
		this.selection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		
		// Applied to descriptionText below: it spans the three columns after its label and is 100
		// pixels tall.
		data = new GridData(SWT.FILL, SWT.FILL, false, false);
		data.horizontalSpan = 3;
		data.heightHint = 100;
		
		this.descriptionLabel = new Label(this.selection, SWT.LEFT);
		this.descriptionLabel.setText("Description:");
		this.descriptionText = new Text(this.selection, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		this.descriptionText.addModifyListener(new ModifyListener()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e)
			{
				// Writes back only while the field has focus, so the text that fillBottomSection,
				// clear and Remove set never reaches the entry; there is no Browse path for the
				// description.
				if (filetypes.getSelectionCount() == 1 && descriptionText.isFocusControl())
				{
					TableItem item = FiletypesWidget.this.filetypes.getSelection()[0];
					if (item.getData() instanceof FileTypeModel)
					{
						((FileTypeModel)item.getData()).setDescription(
								FiletypesWidget.this.descriptionText.getText());
						runValidator();
					}
				}
			}
		});
		this.descriptionText.setLayoutData(data);
		this.descriptionText.setEnabled(false);
		
		// Children are created in caption, preview, field, button order because the grid fills
		// cells in creation order.
		this.icon16 = new Label(this.selection, SWT.LEFT);
		this.icon16Label = new Label(this.selection, SWT.LEFT);
		this.icon16Text = new Text(this.selection, SWT.BORDER | SWT.SINGLE);
		this.icon16Text.addModifyListener(new ModifyListener()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e)
			{
				// Writes back only while this field has focus or its Browse handler sets the chosen
				// path, so text set by other code (fillBottomSection, clear, Remove) never reaches the model.
				if (filetypes.getSelectionCount() == 1 && (icon16Text.isFocusControl()
						|| browsing))
				{
					TableItem item = FiletypesWidget.this.filetypes.getSelection()[0];
					if (item.getData() instanceof FileTypeModel)
					{
						((FileTypeModel)item.getData()).setIcon16(FiletypesWidget.this.icon16Text.getText());
						runValidator();
					}
				}
			}
		});
		this.icon16Browse = new Button(this.selection, SWT.PUSH);
		
		this.icon32 = new Label(this.selection, SWT.LEFT);
		this.icon32Label = new Label(this.selection, SWT.LEFT);		
		this.icon32Text = new Text(this.selection, SWT.BORDER | SWT.SINGLE);
		this.icon32Text.addModifyListener(new ModifyListener()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e)
			{
				// Same rule as the 16 x 16 field: focus or an active Browse handler.
				if (filetypes.getSelectionCount() == 1 && (icon32Text.isFocusControl()
						|| browsing))
				{
					TableItem item = FiletypesWidget.this.filetypes.getSelection()[0];
					if (item.getData() instanceof FileTypeModel)
					{
						((FileTypeModel)item.getData()).setIcon32(FiletypesWidget.this.icon32Text.getText());
						runValidator();
					}
				}
			}
		});
		this.icon32Browse = new Button(this.selection, SWT.PUSH);
		
		this.icon48 = new Label(this.selection, SWT.LEFT);
		this.icon48Label = new Label(this.selection, SWT.LEFT);		
		this.icon48Text = new Text(this.selection, SWT.BORDER | SWT.SINGLE);
		this.icon48Text.addModifyListener(new ModifyListener()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e)
			{
				if (filetypes.getSelectionCount() == 1 && (icon48Text.isFocusControl()
						|| browsing))
				{
					TableItem item = FiletypesWidget.this.filetypes.getSelection()[0];
					if (item.getData() instanceof FileTypeModel)
					{
						((FileTypeModel)item.getData()).setIcon48(FiletypesWidget.this.icon48Text.getText());
						runValidator();
					}
				}
			}
		});
		this.icon48Browse = new Button(this.selection, SWT.PUSH);
		
		this.icon128 = new Label(this.selection, SWT.LEFT);
		this.icon128Label = new Label(this.selection, SWT.LEFT);		
		this.icon128Text = new Text(this.selection, SWT.BORDER | SWT.SINGLE);
		this.icon128Text.addModifyListener(new ModifyListener()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
			 */
			public void modifyText(ModifyEvent e)
			{
				if (filetypes.getSelectionCount() == 1 && (icon128Text.isFocusControl()
						|| browsing))
				{
					TableItem item = FiletypesWidget.this.filetypes.getSelection()[0];
					if (item.getData() instanceof FileTypeModel)
					{
						((FileTypeModel)item.getData()).setIcon128(FiletypesWidget.this.icon128Text.getText());
						runValidator();
					}
				}
			}
		});
		
		this.icon128Browse = new Button(this.selection, SWT.PUSH);
		
		// Each call sets the caption, the field's layout and the Browse behaviour for one icon
		// size.
		createIconSection(this.icon16, "16 x 16", this.icon16Label, this.icon16Text, this.icon16Browse, this.selection);
		createIconSection(this.icon32, "32 x 32", this.icon32Label, this.icon32Text, this.icon32Browse, this.selection);
		createIconSection(this.icon48, "48 x 48", this.icon48Label, this.icon48Text, this.icon48Browse, this.selection);
		createIconSection(this.icon128, "128 x 128", this.icon128Label, this.icon128Text, this.icon128Browse, this.selection);
	}
	
	/**
	 * fillBottomSection
	 * 
	 * @param ftm
	 */
	private void fillBottomSection(FileTypeModel ftm)
	{
		// Null values show as empty fields, and the caret is moved to the end of each field's
		// text.
		this.descriptionText.setText((ftm.getDescription() != null) ? ftm.getDescription(): "");
		this.descriptionText.setSelection(this.descriptionText.getText().length());
		
		this.icon16Text.setText((ftm.getIcon16() != null) ? ftm.getIcon16(): "");
		this.icon16Text.setSelection(this.icon16Text.getText().length());
		
		this.icon32Text.setText((ftm.getIcon32() != null) ? ftm.getIcon32(): "");
		this.icon32Text.setSelection(this.icon32Text.getText().length());
		
		this.icon48Text.setText((ftm.getIcon48() != null) ? ftm.getIcon48(): "");
		this.icon48Text.setSelection(this.icon48Text.getText().length());
		
		this.icon128Text.setText((ftm.getIcon128() != null) ? ftm.getIcon128(): "");
		this.icon128Text.setSelection(this.icon128Text.getText().length());
	
		// Without a project no preview is loaded, and the preview labels keep whatever images they
		// already had.
		if (this.project != null)
		{		
			this.icon16Label.setImage(getImageIcon(ftm.getIcon16()));
			this.icon32Label.setImage(getImageIcon(ftm.getIcon32()));
			this.icon48Label.setImage(getImageIcon(ftm.getIcon48()));
			this.icon128Label.setImage(getImageIcon(ftm.getIcon128()));
			
			// Relayout because new images can change the preview labels' sizes.
			layout(true, true);
		}
		
		// Enabled last, once the fields hold the selected entry's values.
		setFileTypeEnabled(true);
	}
	
	/**
	 * setFileTypeEnabled
	 * 
	 * @param enabled
	 */
	private void setFileTypeEnabled(boolean enabled)
	{
		// Covers only the detail controls; the table, Add and Remove are set by setWidgetsEnabled
		// and the selection handlers.
		this.icon16Text.setEnabled(enabled);
		this.icon32Text.setEnabled(enabled);
		this.icon48Text.setEnabled(enabled);
		this.icon128Text.setEnabled(enabled);
		
		this.icon16Browse.setEnabled(enabled);
		this.icon32Browse.setEnabled(enabled);
		this.icon48Browse.setEnabled(enabled);
		this.icon128Browse.setEnabled(enabled);
		
		this.descriptionText.setEnabled(enabled);
	}
	
	/**
	 * Clear the widget.
	 */
	public void clear()
	{
		// Removes every row and empties the text fields without calling updateFiletypes, so the
		// model keeps its list; the previews and selected are left as they are.
		this.filetypes.removeAll();
		
		this.descriptionText.setText("");
		this.icon16Text.setText("");
		this.icon32Text.setText("");
		this.icon48Text.setText("");
		this.icon128Text.setText("");
	}
	
	/**
	 * Set the project validator.
	 * 
	 * @param validator The project validator.
	 */
	public void setValidator(IValidator validator)
	{
		this.validator = validator;
	}
	
	/**
	 * Dispose editor instance.
	 * 
	 * @param column Column of the edited cell.
	 * @param textEditor Text editor instance.
	 */
	private void disposeEditor(final int column, final Text textEditor)
	{
		if (editor != null)
		{
			// The cell text is set first, then the matching entry field is read back from the
			// cell. For example, changing the Extension cell from "txt" to "md" sets column 1 and
			// calls setExtension("md"). The model's list is not rebuilt, because the row's object
			// is already in it.
			editor.getItem().setText(column, textEditor.getText());

			if (editor.getItem().getData() instanceof FileTypeModel)
			{
				FileTypeModel ftm = (FileTypeModel)editor.getItem().getData();
				
				if (column == 0)
				{
					ftm.setName(editor.getItem().getText(column));			
				}
				else if (column == 1)
				{
					ftm.setExtension(editor.getItem().getText(column));
				}
				else if (column == 2)
				{
					ftm.setContentType(editor.getItem().getText(column));
				}
				
				runValidator();
			}
			
			// Removes the Text that double-click created for this cell.
			Control currentEditor = editor.getEditor();
			if (currentEditor != null)
				currentEditor.dispose();
		}
	}
	
	/**
	 * Get an image object from the filesystem.
	 * 
	 * @param iconLocation Path to the file, relative to the project.		
	 * @return Image Image instance or <code>null</code>.
	 */
	private Image getImageIcon(String iconLocation)
	{
		// Returns null for a null path, an invalid path, a file missing from the project or a file
		// SWT cannot read as an image. For example, "icons/a.png" is looked up as that file inside
		// the project, and later calls for the same file return the cached Image.
		if (iconLocation != null)
		{
			Path path = new Path(iconLocation);
			if (path.isValidPath(iconLocation))
			{
				IFile icon = this.project.getFile(path);
				if (icon != null)
				{
					if (icon.exists())
					{
						// The cache key is the file's absolute location on disk, which is also
						// what the Image constructor reads.
						String filepath = icon.getLocation().makeAbsolute().toOSString();
						if (this.images.containsKey(filepath))
							return this.images.get(filepath);
						
						// Building an Image reads the file at once; a file that is not a readable
						// image gets no preview.
						Image image;
						try
						{
							image = new Image(this.getDisplay(), filepath);
						}
						catch (SWTException e)
						{
							return null;
						}
						
						this.images.put(filepath, image);
						
						return image;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * addFileType
	 * 
	 * @param name
	 * @param extension
	 * @param contentType
	 * @param description
	 * @param icon16
	 * @param icon32
	 * @param icon48
	 * @param icon128
	 */
	public void addFileType(String name,
		String extension,
		String contentType,
		String description,
		String icon16,
		String icon32,
		String icon48,
		String icon128)
	{
		// Entries without a name or extension are skipped without notice.
		if (extension == null || name == null)
			return;
		
		TableItem item = null;
		
		item = new TableItem(this.filetypes, SWT.NULL);
		
		FileTypeModel ftm = new FileTypeModel();
		
		ftm.setName(name);
		ftm.setExtension(extension);
		ftm.setContentType(contentType);
		ftm.setDescription(description);
		ftm.setIcon16(icon16);
		ftm.setIcon32(icon32);
		ftm.setIcon48(icon48);
		ftm.setIcon128(icon128);
		
		item.setText(0, name);
		item.setText(1, extension);
		// A null content type shows as an empty cell, while the entry itself keeps null.
		item.setText(2, ((contentType != null) ? contentType: ""));
		item.setData(ftm);
		
		// Each call rebuilds the model's list and revalidates, so loading N entries rebuilds the
		// list N times.
		updateFiletypes();
	}
	
	/**
	 * createIconSection
	 * 
	 * @param label
	 * @param labelValue
	 * @param icon
	 * @param text
	 * @param button
	 * @param parent
	 */
	private void createIconSection(Label label,
		final String labelValue,
		final Label icon,
		final Text text,
		final Button button,
		Composite parent)
	{
		// labelValue is both the row caption and part of the dialog's message.
		label.setText(labelValue);
		
		// The path field takes the row's spare width, and the button stays at its natural size.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e)
			{
				final ElementTreeSelectionDialog dialog = 
						new ElementTreeSelectionDialog(button.getShell(),
						EclipseUIUtils.createWorkbenchLabelProvider(), 
						provider
				);
				
				// This widget is the input, and getElements maps it to the project as the single
				// root of the tree.
				dialog.setInput(FiletypesWidget.this);
				dialog.setAllowMultiple(false);
				dialog.setMessage("Select a " + labelValue + " icon");
				
				// Cancelling leaves the field unchanged.
				if (dialog.open() == Window.OK)
				{
					Object result = dialog.getFirstResult();
					// Only files are accepted; choosing the project or a folder leaves the field
					// unchanged.
					if (result instanceof IFile)
					{
						// The editor's shell may not be active yet, so the field may not take focus;
						// browsing lets the modify listener write the chosen path to the model.
						text.forceFocus();
						browsing = true;
						// The stored path is relative to the project, such as "assets/icon16.png",
						// which getImageIcon resolves back through project.getFile.
						text.setText(((IFile)result).getProjectRelativePath().toString());
						browsing = false;
						
						// The preview is loaded from the path just set.
						icon.setImage(getImageIcon(text.getText()));
						
						layout(true, true);
					}
				}
			}
		});
	}
	
	/**
	 * Update the minimum scroll size
	 */
	private void setScrollSize()
	{
		// The content's preferred size. Ten pixels are added each way; for example, 400 x 300
		// becomes a minimum of 410 x 310 before scroll bars appear.
		Point computed = this.main.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		computed.x += 10;
		computed.y += 10;
		
		this.scrolls.setMinSize(computed);
	}
	
	/**
	 * Supplies the Browse dialog's tree: the project as root, then each container's members.
	 */
	private ITreeContentProvider provider = new ITreeContentProvider()
	{		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
		 */
		public boolean hasChildren(Object element)
		{
			// A container can be expanded only when it directly holds a file. For example, a
			// folder that holds just subfolders shows as a leaf, so files nested deeper cannot be
			// reached through it. A CoreException also gives false.
			if (element instanceof IContainer)
			{
				try
				{
					IResource[] resources = ((IContainer)element).members();
					for (int i = 0; i < resources.length; i++)
					{
						if (resources[i] instanceof IFile)
							return true;
					}					

					return false;
				}
				catch (CoreException e)
				{
				}
			}
			
			return false;
		}		
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent(Object element)
		{
			// The project is the tree's root, so it has no parent here.
			if (element instanceof IProject)
			{
				return null;
			}
			else if (element instanceof IContainer)
			{
				return ((IContainer)element).getParent();
			}
			
			return null;
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
		 */
		public Object[] getChildren(Object parentElement)
		{
			if (parentElement instanceof IContainer)
			{
				try
				{
					// Returns files and folders alike; a CoreException gives an empty array.
					return ((IContainer)parentElement).members();
				}
				catch (CoreException e)
				{
				}
			}
			
			return new Object[0];
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		public void dispose()
		{
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		public Object[] getElements(Object inputElement)
		{
			// The widget itself is the dialog's input; any other input is treated like a parent
			// element.
			if (inputElement == FiletypesWidget.this)
			{
				return new Object[] { project };
			}
			
			return getChildren(inputElement);
		}
		
		/*
		 * (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
		{
		}
	};
	
	/**
	 * Select a filetype
	 */
	private void restoreSelection()
	{
		// Matches by extension, so the first row whose extension equals the remembered one is
		// selected and its details are filled in. The cast expects every row to carry a
		// FileTypeModel, as all rows created in this widget do.
		if (this.selected != null)
		{
			TableItem[] items = this.filetypes.getItems();
			for (int i = 0; i < items.length; i++)
			{
				if (this.selected.getExtension().equals(((FileTypeModel)items[i].getData()).getExtension()))
				{
					this.filetypes.setSelection(items[i]);
					
					fillBottomSection((FileTypeModel)items[i].getData());
					
					break;
				}
			}
		}
	}
	
	/**
	 * Enabling turns on the table and Add and then selects the remembered entry; Remove comes back
	 * only with a new table selection. Disabling turns off Remove and clears the rows and fields.
	 */
	public void setWidgetsEnabled(boolean enabled)
	{
		this.filetypes.setEnabled(enabled);
		this.add.setEnabled(enabled);
		
		if (enabled)
		{
			restoreSelection();
		}
		else
		{
			this.remove.setEnabled(enabled);
			
			clear();
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#dispose()
	 */
	public void dispose()
	{
		// The cached preview images belong to this widget and are freed before the controls are
		// disposed.
		for (Image image : this.images.values())
		{
			if (image != null)
				image.dispose();
		}
		
		super.dispose();
	}
	
	/**
	 * Create filetypes to be added to the model.
	 */
	private void updateFiletypes()
	{
		// create new instance
		List<FileTypeModel> filetypeList = new ArrayList<FileTypeModel>();
		
		// iterate over file extensions
		TableItem[] items = this.filetypes.getItems();
		// The model's list follows the table's row order, and rows without a FileTypeModel are
		// skipped.
		for (int i = 0; i < items.length; i++)
		{
			Object data = items[i].getData();
			if (data instanceof FileTypeModel)
				filetypeList.add((FileTypeModel)data);
		}
		
		// set new filetypes in model
		this.model.setFiletypes(filetypeList);
		
		// Validation runs after the model holds the new list.
		runValidator();
	}
	
	/**
	 * Run the project validator to update the state
	 */
	private void runValidator()
	{
		// Every edit path ends here, so setting a validator is what makes edits revalidate the
		// project.
		if (this.validator != null)
			this.validator.validate();
	}
}
