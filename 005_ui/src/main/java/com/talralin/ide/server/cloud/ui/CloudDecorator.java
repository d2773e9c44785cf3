/*
 * Draws a globe icon beside navigator tree items whose project is the local project of one of the
 * cloud user's sites. It uses a staging variant when the project's last cloud sync connection
 * resolves to the staging domain. addDecorator stores the tree and, after a delay, registers
 * owner-draw MeasureItem and PaintItem listeners on the UI thread: the first widens each matching
 * item and the second draws the image after its text. Two listeners set up in the constructor call
 * refresh to repaint the whole tree, and each detaches itself once no live tree is set.
 */
package com.talralin.ide.server.cloud.ui;

import com.talralin.ide.core.io.sync.VirtualFileManagerSyncPair;
import com.talralin.ide.core.model.IModelListener;
import com.talralin.ide.core.model.IModifiableObject;
import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.core.ui.CoreUIUtils;
import com.talralin.ide.core.ui.INavigatorDecorator;
import com.talralin.ide.server.cloud.CloudPlugin;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.syncing.ProjectSynchronizationUtils;
import com.talralin.ide.syncing.ProjectSynchronizationUtils.CLOUD_DOMAIN;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

/**
 * Decorates the navigator items with a globe icon, which indicates that a project is linked to a cloud site
 * 
 */
public class CloudDecorator implements INavigatorDecorator
{
	private static final Image CLOUD_DECORATOR = CloudPlugin.getImage("icons/grid_globe.png"); //$NON-NLS-1$
	private static final Image CLOUD_STAGING_DECORATOR = CloudPlugin.getImage("icons/grid_globe_staging.png"); //$NON-NLS-1$
	/**
	 * Extra horizontal pixels reserved beyond the icon width: 5 on Mac OS X, 2 elsewhere.
	 */
	private static final int PADDING = (CoreUIUtils.onMacOSX) ? 5 : 2;

	/**
	 * Set by addDecorator and read by every listener and job, each of which re-checks that it is
	 * non-null and not disposed before touching it.
	 */
	private Tree projectTree = null;

	/**
	 * CloudDecorator constructor
	 */
	public CloudDecorator()
	{
		// A change to the user model, such as sites being added or removed, can change which
		// projects get an icon, so the tree is repainted. The listener removes itself when no live
		// tree is set, and this also happens if a change arrives before addDecorator has run.
		CloudModel.getModel().getUser().addListener(new IModelListener()
		{

			public void modelChanged(IModifiableObject model)
			{
				if (projectTree != null && !projectTree.isDisposed())
				{
					refresh();
				}
				else
				{
					CloudModel.getModel().getUser().removeListener(this);
				}
			}
		});

		// Only the "lastCloudSyncConnection" property triggers a repaint, because it decides
		// between the normal and staging icon. Other properties are ignored while the tree is
		// alive.
		ProjectSynchronizationUtils.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (projectTree != null && !projectTree.isDisposed())
				{
					if (evt.getPropertyName().equals("lastCloudSyncConnection")) //$NON-NLS-1$
					{
						refresh();
					}
				}
				else
				{
					ProjectSynchronizationUtils.removePropertyChangeListener(this);
				}
			}
		});
		

	}

	/**
	 * Runs the redraw in a UIJob so it happens on the UI thread whatever thread the model event
	 * came from. The job reports OK even when the tree is already gone.
	 */
	private void refresh()
	{
		UIJob refresh = new UIJob("Refreshing")
		{

			@Override
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				if (projectTree != null && !projectTree.isDisposed())
				{
					try
					{
						Point size = projectTree.getSize();

						// With all set to true the redraw invalidates the child items too, and
						// update() paints at once, so PaintItem runs again with the new icon
						// choice. Any Exception or Error thrown here is discarded.
						projectTree.redraw(0, 0, size.x, size.y, true);
						projectTree.update();
					}
					catch (Exception e)
					{

					}
					catch (Error e)
					{
					}
				}

				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress views.
		refresh.setSystem(true);
		refresh.schedule();
	}

	public void addDecorator(Tree tree)
	{
		// A null tree is ignored and leaves any earlier tree in place.
		if (null != tree)
		{
			this.projectTree = tree;

			// Hook onto the tree
			UIJob addItemListeners = new UIJob("Add projects view cloud decorator") //$NON-NLS-1$
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					if (projectTree != null && !projectTree.isDisposed())
					{
						// MeasureItem fires before an item is painted, and enlarging event.width
						// makes the tree reserve horizontal room for the icon. Both listeners
						// return early when the signed-in user has no credentials or the cloud
						// user has no sites.
						projectTree.addListener(SWT.MeasureItem, new Listener()
						{
							public void handleEvent(Event event)
							{
								// Kept so that a failure part way through the lookup restores the
								// original width.
								int startWidth = event.width;

								try
								{
									if (!TalralinUser.getSignedInUser().hasCredentials()
											|| ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems()).length == 0)
									{
										return;
									}

									if (projectTree != null && !projectTree.isDisposed())
									{
										if (event.item instanceof TreeItem)
										{
											final TreeItem item = (TreeItem) event.item;

											if (item.getData() instanceof IProject)
											{
												IProject project = (IProject) item.getData();

												// Linear scan in which the first site whose local
												// project equals the item's project wins and breaks
												// the loop, so a project linked to several sites
												// gets one icon.
												for (StudioSite site : ((StudioSite[]) CloudModel.getModel().getUser()
														.getSites().getItems()))
												{
													if (project.equals(site.getProject().getLocalProject()))
													{
														Image image = CLOUD_DECORATOR;

														String syncConnection = ProjectSynchronizationUtils
																.getLastCloudSyncConnection(project);

														// With no stored connection, or one that does not
														// parse, the default globe stays; only a connection
														// in the STAGING domain switches the icon.
														if (syncConnection != null)
														{
															VirtualFileManagerSyncPair cloudSyncConnection = ProjectSynchronizationUtils
																	.fromSerializableString(project, syncConnection);

															if (cloudSyncConnection != null
																	&& ProjectSynchronizationUtils
																			.getCloudDomain(cloudSyncConnection) == CLOUD_DOMAIN.STAGING)
															{
																image = CLOUD_STAGING_DECORATOR;

															}
														}

														// Reserve room for the decorator icon
														event.width += image.getBounds().width + PADDING;

														break;
													}
												}
											}
										}
									}

								}
								catch (Exception e)
								{
									event.width = startWidth;
								}
								catch (Error e)
								{
									event.width = startWidth;
								}
							}
						});
						// Repeats the same site and staging lookup as MeasureItem, so both pick
						// the same image and therefore the same width.
						projectTree.addListener(SWT.PaintItem, new Listener()
						{
							public void handleEvent(Event event)
							{
								try
								{

									if (!TalralinUser.getSignedInUser().hasCredentials()
											|| ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems()).length == 0)
									{
										return;
									}

									if (projectTree != null && !projectTree.isDisposed())
									{
										if (event.item instanceof TreeItem)
										{
											final TreeItem item = (TreeItem) event.item;

											if (item.getData() instanceof IProject)
											{
												IProject project = (IProject) item.getData();

												for (StudioSite site : ((StudioSite[]) CloudModel.getModel().getUser()
														.getSites().getItems()))
												{
													if (project.equals(site.getProject().getLocalProject()))
													{
														Image image = CLOUD_DECORATOR;

														String syncConnection = ProjectSynchronizationUtils
																.getLastCloudSyncConnection(project);

														if (syncConnection != null)
														{
															VirtualFileManagerSyncPair cloudSyncConnection = ProjectSynchronizationUtils
																	.fromSerializableString(project, syncConnection);

															if (cloudSyncConnection != null
																	&& ProjectSynchronizationUtils
																			.getCloudDomain(cloudSyncConnection) == CLOUD_DOMAIN.STAGING)
															{
																image = CLOUD_STAGING_DECORATOR;

															}
														}

														// Draw the icon right after the item's text, vertically centered
														int x = event.x + event.width + 2;
														// Starts 2 pixels past the item's content and
														// centres the icon vertically. For example, an item
														// height of 20 and an image height of 16 give y =
														// event.y + 2.
														int y = event.y + (projectTree.getItemHeight() - image.getBounds().height) / 2;

														event.gc.drawImage(image, x, y);
														event.width += image.getBounds().width + PADDING;

														break;
													}
												}
											}
										}
									}

								}
								catch (Exception e)
								{
								}
								catch (Error e)
								{
								}
							}
						});
					}
					return Status.OK_STATUS;
				}
			};
			// The listeners are hooked after a 5000 ms delay, and the tree is re-checked when the
			// job runs because it may have been disposed by then.
			addItemListeners.schedule(5000);
		}
	}
}
