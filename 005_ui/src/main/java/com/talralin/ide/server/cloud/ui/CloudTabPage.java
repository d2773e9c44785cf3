/*
 * Provides a cloud preview tab for a multi-page HTML editor: the user picks a contributed browser,
 * a cloud target (Public or Staging) and two options, auto-upload and remember-decision, and the
 * last three are stored as project-scoped preferences. Three stacked areas live in one composite:
 * the options form, a loading screen and the browser, and the show methods switch between them by
 * toggling GridData.exclude, visibility and relayout together. setURL either opens the options
 * form or goes straight to previewOnCloud. previewOnCloud builds the address from the site domain
 * and the file's project path and can upload the file in a background Job. A UIJob then switches
 * to the browser on the UI thread, and a browser progress listener feeds decorator events back
 * into the tab icon and tooltip.
 */
package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.core.IdeLog;
import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.core.io.sync.VirtualFileManagerSyncPair;
import com.talralin.ide.core.io.sync.VirtualFileSyncPair;
import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.core.ui.io.file.ProjectFileManager;
import com.talralin.ide.editor.html.BrowserExtensionLoader;
import com.talralin.ide.editor.html.HTMLPlugin;
import com.talralin.ide.editor.html.MultiPageHTMLEditor;
import com.talralin.ide.editor.html.preview.BasePreviewConfigurationPage;
import com.talralin.ide.editors.unified.ContributedBrowser;
import com.talralin.ide.server.cloud.CloudPlugin;
import com.talralin.ide.server.cloud.services.model.Site;
import com.talralin.ide.server.cloud.services.model.studio.SiteUtils;
import com.talralin.ide.server.cloud.syncing.CloudVirtualFileManager;
import com.talralin.ide.syncing.ProjectSynchronizationUtils;
import com.talralin.ide.syncing.Synchronizer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.progress.UIJob;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Fields such as browser, browserLabel, value, url, created, editor, index and title are used here
 * but not declared, so they come from BasePreviewConfigurationPage.
 */
public class CloudTabPage extends BasePreviewConfigurationPage
{
	/**
	 * Preference keys, kept in the project node "com.talralin.ide.server.cloud" through the
	 * setProperty and getProperty helpers.
	 */
	public static final String AUTO_UPLOAD = "com.talralin.ide.server.cloud.ui.AUTO_UPLOAD"; //$NON-NLS-1$
	public static final String REMEMBER_DECISION = "com.talralin.ide.server.cloud.ui.REMEMBER_DECISION"; //$NON-NLS-1$
	public static final String CLOUD_LOCATION = "com.talralin.ide.server.cloud.ui.CLOUD_LOCATION"; //$NON-NLS-1$
	/**
	 * Index 0 is the default location, and the combo entries built in resetPage follow the same
	 * order, so a combo index maps directly into this array.
	 */
	public static final String[] CLOUD_LOCATIONS = { "Public", "Staging" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Maps each browser label to its radio button; being a HashMap, its iteration order is not the
	 * order the buttons were created in.
	 */
	private Map<String,Button> buttons;
	
	/**
	 * Parent of editArea, browserArea and loadingArea; the show methods include exactly one of
	 * them in the layout.
	 */
	private Composite displayArea;
	private Composite browserArea;
	private Composite loadingArea;
	private Composite editArea;
	private Label iconLabel;
	private Label progressLabel;
	private ProgressBar uploadProgress;
	
	private Button autoUploadBt;
	private Button rememberBt;
	private Button applyBt;
	private Button revertBt;
	private Button continueBt;
	private Combo clouds;
	private CLabel overrideWarningLabel;
	
	/**
	 * Attached to the browser in initBrowser; after each finished page load it hands locListener
	 * to the browser decorator.
	 */
	private ProgressListener listener;
	private Listener locListener;
	/**
	 * Newest decorator event applied so far; events whose time is not later than this are ignored.
	 */
	private Event lastEvent = null;
	
	/**
	 * Shared by the checkboxes, the combo and the browser radios so any change recomputes the
	 * dirty state.
	 */
	private SelectionListener selectionListener = new SelectionAdapter()
	{

		@Override
		public void widgetSelected(SelectionEvent e)
		{
			updateButtons();
		}
		
	};
	
	/**
	 * Set only when the editor input is a workspace file, which makes every stored option per
	 * project.
	 */
	private ProjectScope projectScope;

    /**
     * CloudTabPage
     * @param editor
     */
    public CloudTabPage(MultiPageHTMLEditor editor)
    {
    	// Uses the inherited editor reference for icons, tooltips and saving the preview pages.
    	super(editor);

    	this.buttons = new HashMap<String, Button>();
		
		// Receives decorator events and applies only strictly newer ones, so a late, older event
		// cannot overwrite a newer tab icon; the tooltip is the current preview address plus the
		// event text and changes only when an image came with it.
		locListener = new Listener()
		{
			public void handleEvent(Event event)
			{

				if (CloudTabPage.this.lastEvent == null
						|| event.time > CloudTabPage.this.lastEvent.time)
				{
					CloudTabPage.this.lastEvent = event;

					if (event.data instanceof Image)
					{
						editor.setTabIcon(CloudTabPage.this,
								(Image) event.data);
						if (event.text != null)
						{
							editor
									.setTabTooltip(CloudTabPage.this, value
											+ " " + event.text);
						}
					}
				}

			}
		};

		// Only load completion matters; changed is left empty on purpose.
		this.listener = new ProgressListener()
		{
			public void completed(ProgressEvent event)
			{
				BrowserExtensionLoader.getDecorator(
						CloudTabPage.this.browser, locListener);
			}

			public void changed(ProgressEvent event)
			{
			}
		};
		
		// Scopes preferences to the project that owns the edited file.
		if(editor.getEditorInput() instanceof IFileEditorInput)
		{
			IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
			IProject project = file.getProject();
			projectScope = new ProjectScope(project);
		}
    }

    /**
     * createControl
     */
    public void createControl(Composite parent)
    {
    	// Zero margins let whichever child area is included fill the whole tab.
    	this.displayArea = new Composite(parent, SWT.NONE);
		GridLayout daLayout = new GridLayout(1, false);
		daLayout.marginHeight = 0;
		daLayout.marginWidth = 0;
		displayArea.setLayout(daLayout);
		displayArea
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		this.editArea = new Composite(displayArea, SWT.NONE);
		GridLayout eaLayout = new GridLayout(1, false);		
		eaLayout.marginWidth = 10;
		eaLayout.marginHeight = 10;
		editArea.setLayout(eaLayout);
		editArea.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Starts excluded and hidden, so the browser takes no space until showBrowserArea includes
		// it.
		this.browserArea = new Composite(displayArea, SWT.NONE);
		GridData baData = new GridData(SWT.FILL, SWT.FILL, true, true);
		baData.exclude = true;
		GridLayout baLayout = new GridLayout(1, false);
		baLayout.marginHeight = 0;
		baLayout.marginWidth = 0;
		browserArea.setLayout(baLayout);
		browserArea.setLayoutData(baData);
		browserArea.setVisible(false);
		
		// The options group has two columns; the browser and cloud groups span both, while the
		// remember checkbox and the hint label fill one column each and read as one sentence.
		Composite optionsArea = this.createConfigurationSection(editArea, "Preview Options"); //$NON-NLS-1$
		this.createBrowserSection(optionsArea);
		this.createCloudSelectionGroup(optionsArea);
		
		
		this.rememberBt = new Button(optionsArea, SWT.CHECK);
		this.rememberBt.setText("Remember my decision (click the"); //$NON-NLS-1$
		GridData data = new GridData();
		this.rememberBt.setLayoutData(data);
		this.rememberBt.addSelectionListener(this.selectionListener);
		
		CLabel hintLabel = new CLabel(optionsArea, SWT.NONE);
		hintLabel.setImage(HTMLPlugin.getImage("icons/edit.png")); //$NON-NLS-1$
		hintLabel.setText("button below to change it back)"); //$NON-NLS-1$
		data = new GridData();
		// The negative indent pulls the hint text up against the checkbox label so the two halves
		// of the sentence join.
		data.horizontalIndent = -5;
		hintLabel.setLayoutData(data);
		
		this.createButtonSection(editArea);
		
		this.createOverrideWarningArea(editArea);
		
		// Centered status screen used only while an upload runs.
		this.loadingArea = new Composite(displayArea, SWT.NONE);
		GridLayout laLayout = new GridLayout(1, false);
		laLayout.marginWidth = 10;
		laLayout.marginHeight = 10;
		loadingArea.setLayout(laLayout);
		loadingArea.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		
		this.iconLabel = new Label(this.loadingArea, SWT.LEFT);
		iconLabel.setImage(CloudPlugin.getImage("icons/cloud_logo_large_0.png")); //$NON-NLS-1$
		iconLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		
		this.progressLabel = new Label(this.loadingArea, SWT.LEFT);
		progressLabel.setText("Uploading file to the Talralin Cloud..."); //$NON-NLS-1$
		progressLabel.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
		
		// Indeterminate because the upload reports no progress back to this widget.
		this.uploadProgress = new ProgressBar(this.loadingArea, SWT.INDETERMINATE | SWT.SMOOTH);
		uploadProgress.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, false));
    }

    /**
     * Builds the auto-upload checkbox on a full row, then the target label and combo side by side;
     * the combo is filled later, in resetPage.
     */
    private void createCloudSelectionGroup(Composite parent)
    {
    	Composite group = this.createConfigurationSection(parent, "Talralin Cloud");
    	GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gData.horizontalSpan = 2;
    	group.setLayoutData(gData);
    	
    	this.autoUploadBt = new Button(group, SWT.CHECK);
    	autoUploadBt.setText("Auto-upload files to Cloud when preview tab is selected");
    	GridData data = new GridData(SWT.FILL, SWT.FILL, true, false);
    	data.horizontalSpan = 2;
    	autoUploadBt.setLayoutData(data);
    	autoUploadBt.addSelectionListener(this.selectionListener);
    	// A second listener updates the overwrite warning as soon as the box is toggled, ahead of
    	// any Apply.
    	autoUploadBt.addSelectionListener(new SelectionAdapter()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				updateOverrideWarning();
			}
    		
		});
    	
    	Label label = new Label(group, SWT.NONE);
    	label.setText("Cloud target:");
    	data = new GridData();
    	data.horizontalIndent = 20;
    	data.horizontalSpan = 1;
    	label.setLayoutData(data);
    	
    	this.clouds = new Combo(group, SWT.BORDER | SWT.READ_ONLY);
    	data = new GridData();
    	data.horizontalSpan = 1;
    	clouds.setLayoutData(data);
    	clouds.addSelectionListener(this.selectionListener);
    	clouds.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
    }
    
    /**
     * Makes a titled two-column group; GridLayout's default margins of 5 are doubled here to 10.
     */
    private Composite createConfigurationSection(Composite parent, String text) {
        Group group = new Group(parent, SWT.FLAT | SWT.SHADOW_IN);
        group.setText(text);
        group.setFont(parent.getFont());
        GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false);
        group.setLayoutData(gData);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight *= 2;
        layout.marginWidth *= 2;
        group.setLayout(layout);
        return group;
    }
    
    /**
     * The warning follows the checkbox state, not the saved preference, and starts hidden.
     */
    private Composite createOverrideWarningArea(Composite parent)
    {
    	this.overrideWarningLabel = new CLabel(parent, SWT.WRAP);
    	this.overrideWarningLabel.setText("The file with the same name on the Cloud site will be overwritten"); //$NON-NLS-1$
    	this.overrideWarningLabel.setImage(CloudPlugin.getImage("icons/warning.png")); //$NON-NLS-1$
    	this.overrideWarningLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
    	this.overrideWarningLabel.setVisible(false);
    	
    	return overrideWarningLabel;
    }
    
    /**
     * Three equal-width columns for Apply, Revert and Continue.
     */
    private void createButtonSection(Composite parent)
    {
    	Composite buttons = new Composite(parent, SWT.NONE);
		GridLayout bLayout = new GridLayout(3, true);
		bLayout.marginHeight = 0;
		bLayout.marginWidth = 0;
		buttons.setLayout(bLayout);
		GridData bData = new GridData(SWT.FILL, SWT.FILL, true, false);
		
		buttons.setLayoutData(bData);
		
		this.applyBt = new Button(buttons, SWT.PUSH);
		applyBt.setText("Apply"); //$NON-NLS-1$
		applyBt.setToolTipText("Apply"); //$NON-NLS-1$
		applyBt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) 
			{
				// After saving, the widgets match the stored values, so updateButtons disables
				// Apply and Revert and enables Continue.
				save();
				updateButtons();
			}
			
		});
		applyBt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		this.revertBt = new Button(buttons, SWT.PUSH);
		revertBt.setText("Revert"); //$NON-NLS-1$
		revertBt.setToolTipText("Revert"); //$NON-NLS-1$
		revertBt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) 
			{
				// Reloads every widget from the stored preferences, dropping unsaved edits.
				resetPage();
				updateButtons();			
			}
			
		});
		revertBt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		
		this.continueBt = new Button(buttons, SWT.PUSH);
		continueBt.setText("Continue"); //$NON-NLS-1$
		continueBt.setToolTipText("Continue"); //$NON-NLS-1$
		continueBt.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) 
			{
				// Passing false skips the remember check, so previewOnCloud runs even when
				// remember-decision is unset.
				setURL(url, false);
			}
			
		});
		continueBt.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
    }
    
    /**
     * Compares every widget with its stored value and treats the form as dirty if any differs;
     * Continue is enabled only when nothing differs, so a preview always runs on saved settings.
     */
    private void updateButtons()
    {
    	boolean autoUpload = getPropertyBoolean(AUTO_UPLOAD);
    	boolean rememberDecision = getPropertyBoolean(REMEMBER_DECISION);
    	String cloudLocation = getPropertyString(CLOUD_LOCATION);
    	// An empty stored location counts as Public, the same default resetPage applies; with
    	// nothing stored and combo index 0 both sides are "Public", so the form is clean.
    	if("".equals(cloudLocation))
    	{
    		cloudLocation = CLOUD_LOCATIONS[0];
    	}
    	
    	boolean isDirty = (autoUpload != this.autoUploadBt.getSelection() || rememberDecision != this.rememberBt.getSelection());
    	
    	if(!isDirty)
    	{
    		// The combo index maps straight into CLOUD_LOCATIONS, so the combo must hold the two
    		// entries that resetPage adds.
    		String location = CLOUD_LOCATIONS[this.clouds.getSelectionIndex()];
    		isDirty = !cloudLocation.equals(location);
    	}
    	
    	if(!isDirty) // Browsers
    	{
    		// browserLabel is the saved browser; if a different radio is chosen, that browser's
    		// button is unselected and the form counts as dirty.
    		Button button = this.buttons.get(this.browserLabel);
    		isDirty = !button.getSelection();
    	}
    	
		this.applyBt.setEnabled(isDirty);
		this.revertBt.setEnabled(isDirty);
		this.continueBt.setEnabled(!isDirty);
		this.updateOverrideWarning();
    }
    
    private void updateOverrideWarning()
    {
    	this.overrideWarningLabel.setVisible(this.autoUploadBt.getSelection());
    }
    
    /**
     * Returns value, the cloud address built in previewOnCloud, not the inherited url field.
     */
    public String getURL()
    {
    	return this.value;
    }

    /**
     * save
     */
    public void save()
    {
    	this.saveBrowserSettings();
    	this.editor.setPreviewPageText(this.index, this.title);
    	this.editor.savePreviewsPages();
    	
    	setProperty(AUTO_UPLOAD, this.autoUploadBt.getSelection());
    	setProperty(REMEMBER_DECISION, this.rememberBt.getSelection());
    	
    	int selection = this.clouds.getSelectionIndex();
    	// Any index other than 0 stores Staging.
    	if(selection == 0)
    	{
    		setProperty(CLOUD_LOCATION, CLOUD_LOCATIONS[0]);
    	}
    	else
    	{
    		setProperty(CLOUD_LOCATION, CLOUD_LOCATIONS[1]);
    	}
    	
    	this.editor.setTabIcon(this, this.getTabImage());
    }

    /**
     * Creates one radio per contributed browser label, and the first label becomes the initial
     * browserLabel and is selected; listeners are attached after the loop, to every button the map
     * holds.
     */
    private void createBrowserSection(Composite parent)
    {
    	Group group = new Group(parent, SWT.FLAT | SWT.SHADOW_IN);
        group.setText("Browser"); //$NON-NLS-1$
        group.setFont(parent.getFont());
        GridData gData = new GridData(SWT.FILL, SWT.FILL, true, false);
        gData.horizontalSpan = 2;
        group.setLayoutData(gData);
        GridLayout layout = new GridLayout(1, false);
        layout.marginHeight *= 2;
        layout.marginWidth *= 2;
        group.setLayout(layout);
        
        // The loader returns a raw List whose items are cast to String.
        List labels = BrowserExtensionLoader.getAllBrowserLabels();
        for (int i = 0; i < labels.size(); ++i)
        {
            String label = (String) labels.get(i);
            Button button = new Button(group, SWT.RADIO);
            Image image = BrowserExtensionLoader.getBrowserImage(label);
            if (image != null)
            {
                button.setImage(image);
            }
            button.setText(label);
            if(i == 0)
            {
                this.browserLabel = label;
                button.setSelection(true);
            }

            this.buttons.put(label, button);
        }
        
        for (Button b : this.buttons.values())
        {
            b.addSelectionListener(this.selectionListener);
            
        }
    }
    
    /**
     * Takes the label of the first selected radio found, then scans the browser extension point
     * for an element with that label and instantiates its class; if no radio is selected,
     * browserLabel keeps its old value.
     */
    public void saveBrowserSettings()
    {
        Iterator<Button> iter = this.buttons.values().iterator();
        while (iter.hasNext())
        {
            Button b = iter.next();
            if (b.getSelection())
            {
                this.browserLabel = b.getText();
                break;
            }
        }
        
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IExtensionPoint ep = reg
                .getExtensionPoint("com.talralin.ide.editors.browser"); //$NON-NLS-1$
        IExtension[] extensions = ep.getExtensions();
        boolean found = false;
        // The found flag ends both loops at the first element whose label matches, even if
        // creating its instance fails.
        for (int i = 0; i < extensions.length && !found; i++)
        {
            IConfigurationElement[] configElements = extensions[i]
                    .getConfigurationElements();

            for (int j = 0; j < configElements.length && !found; j++)
            {
                String browserClass = configElements[j]
                        .getAttribute("class"); //$NON-NLS-1$
                String name = BrowserExtensionLoader
                        .getBrowserLabel(configElements[j]);
                // An element needs both a class attribute and a label to be considered.
                if (browserClass != null && name != null
                        && name.equals(this.browserLabel))
                {
                    found = true;
                    try
                    {
                        Object obj = configElements[j]
                                .createExecutableExtension("class"); //$NON-NLS-1$
                        if (obj instanceof ContributedBrowser)
                        {
                            // setBrowser clears the created flag, so the next initBrowser builds a
                            // control for the new instance.
                            this.setBrowser((ContributedBrowser) obj, name);
                        }
                    }
                    catch (CoreException e)
                    {
                        // ignore exception
                    }
                }
            }
        }
    }
    
    /**
     * showBrowserArea
     */
    public void showBrowserArea()
    {
    	GridData eaData = (GridData) this.editArea.getLayoutData();
    	eaData.exclude = true;
    	GridData baData = (GridData) this.browserArea.getLayoutData();
    	baData.exclude = false;
    	GridData laData = (GridData) this.loadingArea.getLayoutData();
    	laData.exclude = true;
    	
    	this.loadingArea.setVisible(false);
    	this.browserArea.setVisible(true);
    	this.editArea.setVisible(false);
    	// A layout with changed and all set to true is needed, otherwise the exclude flags set
    	// above would not take effect.
    	this.displayArea.layout(true, true);
        
		Button button = this.buttons.get(this.browserLabel);
		 if (button != null && !button.isDisposed())
		 {
		 	button.setSelection(true);
		 	Iterator iter = this.buttons.values().iterator();
		 	while (iter.hasNext())
		 	{
		 		Button b = (Button) iter.next();
		 		if (b != button)
		 		{
		 			if (b != null )
		 			{
		 				b.setSelection(false);
		 			}
		 		}
		 	}
		 }

    }
    
    /**
     * Selects the radio for label and clears the rest (radios stay unchanged when no button has
     * that label). It disposes the previous browser if it had a control and clears created so
     * initBrowser builds the new one on the next setURL. The title becomes the label followed by "
     * (Cloud)".
     */
    public void setBrowser(ContributedBrowser browser, String label)
    {

        Button button = this.buttons.get(label);
        if (button != null && !button.isDisposed())
        {
            button.setSelection(true);
            Iterator iter = this.buttons.values().iterator();
            while (iter.hasNext())
            {
                Button b = (Button) iter.next();
                if (b != button)
                {
                    if (b != null)
                    {
                        b.setSelection(false);
                    }
                }
            }
        }
        if(this.browser != null && this.browser.getControl() != null)
        {
        	this.browser.dispose();
            this.browser.removeProgressListener(this.listener);
        }
        this.browserLabel = label;
        this.browser = browser;
        this.created = false;
        this.setTitle(this.browserLabel + " (Cloud)");
    }

    /**
     * getControl
     */
    public Control getControl()
    {
        return this.displayArea;
    }

    /**
     * isDeletable
     */
    public boolean isDeletable()
    {
        return true;
    }

    /**
     * isReadOnly
     */
    public boolean isReadOnly()
    {
        return false;
    }

    /**
     * run
     */
    public boolean run(String actionID)
    {
        return false;
    }

    
    /**
     * Includes only the loading area; called on the UI thread just before the upload job is
     * scheduled.
     */
    private void showLoadingArea()
    {
    	GridData eaData = (GridData) this.editArea.getLayoutData();
    	eaData.exclude = true;
    	GridData baData = (GridData) this.browserArea.getLayoutData();
    	baData.exclude = true;
    	GridData laData = (GridData) this.loadingArea.getLayoutData();
    	laData.exclude = false;
    	
    	this.browserArea.setVisible(false);
    	this.editArea.setVisible(false);
    	this.loadingArea.setVisible(true);
    	this.displayArea.layout(true, true);
    }
    
    /**
     * setURL
     * 
     * @param url
     */
    public void setURL(String url)
    {
        this.setURL(url, true);
    }

    /**
     * initBrowser runs first so the browser control exists no matter which area is shown next.
     */
    private void setURL(String url, boolean promptForEdit)
    {
    	this.initBrowser();    	
    	
    	if(promptForEdit && !getPropertyBoolean(REMEMBER_DECISION))
    	{
    		this.showEditArea();
    	}
    	else
    	{
    		this.previewOnCloud();
    	}
    }

	/**
	 * The created flag makes control creation and listener registration happen once per browser
	 * instance.
	 */
	private void initBrowser() {
		if(this.browser != null && !this.created)
		{
			this.created = true;            
			this.browser.createControl(this.browserArea);
			this.browser.addProgressListener(this.listener);
			this.browserArea.layout(true, true);
		}
	}
    
    private void previewOnCloud()
    {
    	if(this.editor.getEditorInput() instanceof IFileEditorInput)
		{
			final IFile file = ((IFileEditorInput) this.editor.getEditorInput()).getFile();
			final Site site = SiteUtils.getSite(file);
			// A project with no site has nowhere to preview, and the page stays on the area it
			// already shows.
			if (site == null)
			{
				return;
			}
			
			// Reads the saved location, not the combo, so only an exact stored "Staging" picks the
			// staging domain; empty or any other value uses the primary domain.
			boolean isStaging = CloudTabPage.CLOUD_LOCATIONS[1].equals(getPropertyString(CloudTabPage.CLOUD_LOCATION));
			
        	String url = "http://"; //$NON-NLS-1$
        	
        	if(isStaging)
        	{
            	this.progressLabel.setText("Uploading file to " + site.getStagingDomainName());
        		url += site.getStagingDomainName();
        	}
        	else
        	{
            	this.progressLabel.setText("Uploading file to " + site.getPrimaryDomainName());
        		url += site.getPrimaryDomainName();
        	}
			
			if (!url.endsWith("/")) //$NON-NLS-1$
	        {
	            url += "/"; //$NON-NLS-1$
	        }
	        url += file.getProjectRelativePath();
	        // Stored in value, which serves as both the tooltip and the address the browser loads.
	        setValue(url);
	        
			// When auto-upload is off, the browser shows the address directly with no upload.
			if(getPropertyBoolean(CloudTabPage.AUTO_UPLOAD))
	    	{
				// Check for Domains!
				if (site.getDomains().getItems().length == 0)
				{
					// Without any domain there is nothing to upload to, and the page stays on the
					// area it already shows.
					return;
				}
				
				showLoadingArea();
				// Runs on a worker thread, so it touches no widgets itself and leaves screen
				// updates to the UIJob below.
				Job uploadJob = new Job("Uploading file") { //$NON-NLS-1$
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try
						{
							Synchronizer syncer = new Synchronizer();
							// Wraps the workspace file as a virtual file to be the client side of
							// the sync pair.
							IVirtualFile local = ProjectFileManager.convertResourceToFile(file);
							
							// The domains are checked again because the job runs later on a worker
							// thread. A user without credentials uploads nothing, and the refresh
							// below still shows what the site has.
							if (TalralinUser.getSignedInUser().hasCredentials()
									&& site.getDomains().getItems().length > 0)
							{
								CloudVirtualFileManager cvfm = null;
								// The staging manager is looked up while the primary one is
								// generated, matching the domain chosen for the address.
								if(isStaging)
								{
									cvfm = SiteUtils.findStagingCloudVFM(site);
								}
								else
								{
									cvfm = SiteUtils.generateCloudVFM(site);
								}
								IVirtualFile remote = cvfm
										.createVirtualFile(file
												.getProjectRelativePath()
												.toString());
								// sync type flags
								VirtualFileSyncPair pair = new VirtualFileSyncPair(
										local, remote, file
												.getProjectRelativePath()
												.toString(),
										6);
								syncer.setClientFileManager(local.getFileManager());
								syncer.setServerFileManager(cvfm);
								// Uploads only this one pair, local to remote.
								syncer.upload(new VirtualFileSyncPair[] { pair });
							}
						}
						catch (Exception e)
						{
							IdeLog.logError(CloudPlugin.getDefault(),
									"Error uploading to cloud from browser tab", e); //$NON-NLS-1$
						}
						
						// Widgets must be touched on the UI thread; the control checks skip the
						// switch if the browser was replaced or disposed while the upload ran.
						UIJob refresh = new UIJob("Display newly uploaded file") { //$NON-NLS-1$

							@Override
							public IStatus runInUIThread(IProgressMonitor monitor) {
								if(browser != null && browser.getControl() != null && !browser.getControl().isDisposed())
						        {
						        	showBrowserArea();
						        	editor.setTabTooltip(CloudTabPage.this, value);
						            browser.setURL(value);
						        }
								return Status.OK_STATUS;
							}
							
						};
						// Runs after a 100 ms delay.
						refresh.schedule(100);
						
						// Reports OK even after a failure, since the error has already been
						// logged.
						return Status.OK_STATUS;
					}
					
				};
				uploadJob.schedule();
	    	}
	    	else
	    	{
	    		showBrowserArea();
	        	editor.setTabTooltip(this, this.value);
	            browser.setURL(value);
	    	}
			
		}
    }
    
    /**
     * resetPage loads the stored values into the widgets before the area is shown, so
     * updateButtons normally finds the form clean.
     */
    public void showEditArea()
    {
    	resetPage();
    	
    	GridData eaData = (GridData) this.editArea.getLayoutData();
    	eaData.exclude = false;
    	GridData baData = (GridData) this.browserArea.getLayoutData();
    	baData.exclude = true;
    	GridData laData = (GridData) this.loadingArea.getLayoutData();
    	laData.exclude = true;
    	
    	this.loadingArea.setVisible(false);
    	this.browserArea.setVisible(false);
    	this.editArea.setVisible(true);
    	this.displayArea.layout(true, true);
    	
    	updateButtons();
    }
    
    /**
     * Rebuilds the combo on every call so the connection nicknames stay current, selects Staging
     * only when it is stored exactly, and reselects the radio whose text equals browserLabel.
     */
    private void resetPage()
    {
    	this.autoUploadBt.setSelection(getPropertyBoolean(AUTO_UPLOAD));
    	this.rememberBt.setSelection(getPropertyBoolean(REMEMBER_DECISION));
    			
    	this.clouds.removeAll();
    	
    	if(this.editor.getEditorInput() instanceof IFileEditorInput)
		{
			IFile file = ((IFileEditorInput) this.editor.getEditorInput()).getFile();
			IProject project = file.getProject();
			VirtualFileManagerSyncPair publicCloudSyncConnection = ProjectSynchronizationUtils.getPublicCloudSyncConnection(project);
			VirtualFileManagerSyncPair stagingCloudSyncConnection = ProjectSynchronizationUtils.getStagingCloudSyncConnection(project);
			// Each entry reads as the location in parentheses followed by the connection's
			// nickname, for example "(Public) " plus the nickname.
			this.clouds.add("(" + CLOUD_LOCATIONS[0] + ") " + publicCloudSyncConnection.getNickName());
			this.clouds.add("(" + CLOUD_LOCATIONS[1] + ") " + stagingCloudSyncConnection.getNickName());
			
			String cloudLocation = getPropertyString(CLOUD_LOCATION);
			if(CLOUD_LOCATIONS[1].equals(cloudLocation))
			{
				this.clouds.select(1);
			}
			else
			{
				this.clouds.select(0);
			}
		}
    	
    	for(Button b : this.buttons.values())
    	{
    		b.setSelection(b.getText().equals(this.browserLabel));
    	}
    }
    
    /**
     * Returns the staging icon only for an exact stored "Staging"; every other value gets the
     * default cloud icon.
     */
    public Image getTabImage()
    {
    	Image image;
		String cloudLocation = getPropertyString(CloudTabPage.CLOUD_LOCATION);
		if(CloudTabPage.CLOUD_LOCATIONS[1].equals(cloudLocation))
		{
			image = CloudPlugin.getImage("icons/cloud_tab_staging.png");
		}
		else
		{
			image = CloudPlugin.getImage("icons/cloud_tab.png");
		}
		return image;
    }
    
    /**
     * Writes and flushes at once so the choice persists without a separate save; a flush failure
     * is logged, not thrown.
     */
    private void setProperty(String key, String value)
    {
    	IEclipsePreferences node = this.projectScope.getNode("com.talralin.ide.server.cloud");
    	if(node != null)
    	{
    		node.put(key, value);
    		try
    		{
    			node.flush();
    		}
    		catch(BackingStoreException e)
    		{
            	IdeLog.logError(CloudPlugin.getDefault(), "Error saving the preferences", e);
    		}
    	}
    }
    
    /**
     * Boolean counterpart of the method above, with the same immediate flush and logging.
     */
    private void setProperty(String key, boolean value)
    {
    	IEclipsePreferences node = this.projectScope.getNode("com.talralin.ide.server.cloud");
    	if(node != null)
    	{
    		node.putBoolean(key, value);
    		try
    		{
    			node.flush();
    		}
    		catch(BackingStoreException e)
    		{
            	IdeLog.logError(CloudPlugin.getDefault(), "Error saving the preferences", e);
    		}
    	}
    }
    
    /**
     * A missing key or node yields "", which callers treat as Public.
     */
    private String getPropertyString(String key)
    {
    	IEclipsePreferences node = this.projectScope.getNode("com.talralin.ide.server.cloud");
    	if(node != null)
    	{
    		return node.get(key, "");
    	}
		return "";
    }
    
    /**
     * A missing key defaults to false, so auto-upload and remember-decision start off and setURL
     * opens the options form first.
     */
    private boolean getPropertyBoolean(String key)
    {
    	IEclipsePreferences node = this.projectScope.getNode("com.talralin.ide.server.cloud");
    	if(node != null)
    	{
    		return node.getBoolean(key, false);
    	}
    	return false;
    }
}
