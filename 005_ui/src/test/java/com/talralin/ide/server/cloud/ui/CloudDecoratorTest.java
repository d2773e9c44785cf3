/*
 * Checks how CloudDecorator draws on tree rows whose data is a project, with the model's user
 * signed in and only one project linked to a site. The rows are built by hand, MeasureItem and
 * PaintItem events are sent straight to the tree, and the colour painted where the icon goes is
 * read back. The linked row grows by a 16-pixel icon plus a 2-pixel gap and gets the globe colour,
 * while the other row keeps its width and its black background. Recording a staging upload as the
 * project's last connection switches the icon to the staging colour, and a public upload switches
 * it back.
 */
package com.talralin.ide.server.cloud.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talralin.host.HostKit;
import com.talralin.host.Workspace;
import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.syncing.ProjectSynchronizationUtils;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloudDecoratorTest
{
	/**
	 * Colour expected at the middle of the icon when the project's last upload went to its public
	 * files.
	 */
	private static final RGB	GLOBE			= new RGB(0x2f, 0x6f, 0xbf);

	/**
	 * Colour expected at that point once the last upload went to staging.
	 */
	private static final RGB	STAGING_GLOBE	= new RGB(0xe0, 0x8a, 0x1e);

	@Test
	void onlyTheLinkedProjectsRowIsDecoratedAndTheStagingGlobeFollowsTheLastUpload(@TempDir File dir) throws Exception
	{
		HostKit.start();
		Display display = Display.getDefault();
		IProject linked = Workspace.project(new File(dir, "linked"));
		IProject other = Workspace.project(new File(dir, "other"));
		StudioSite site = new StudioSite("shop", "shop.example.test", "staging.shop.example.test", new Domain[0], true);
		site.getProject().setLocalProject(linked);
		CloudModel.getModel().getUser().update("ann", "secret", new StudioSite[] { site });
		// The model's user becomes the signed-in user that the decorator sees.
		TalralinUser.setSignedInUser(CloudModel.getModel().getUser());
		Shell shell = new Shell(display);
		try
		{
			Tree tree = new Tree(shell, SWT.NONE);
			TreeItem linkedRow = row(tree, linked);
			TreeItem otherRow = row(tree, other);
			new CloudDecorator().addDecorator(tree);
			// the decorator hooks onto the tree in a UIJob scheduled 5 s later
			long end = System.currentTimeMillis() + 15000;
			// Pumps the event loop until a PaintItem listener appears. It gives up after 15 s, so
			// a decorator that never hooks on fails the asserts instead of hanging.
			while (tree.getListeners(SWT.PaintItem).length == 0 && System.currentTimeMillis() < end)
			{
				if (!display.readAndDispatch())
				{
					Thread.sleep(20);
				}
			}

			// send starts the width at 30, and the linked row adds 16 for the icon and 2 for the
			// gap, giving 48.
			assertEquals(30 + 16 + 2, send(tree, SWT.MeasureItem, linkedRow, null).width);
			assertEquals(30, send(tree, SWT.MeasureItem, otherRow, null).width);
			assertEquals(GLOBE, paintedAfterText(tree, linkedRow));
			assertEquals(new RGB(0, 0, 0), paintedAfterText(tree, otherRow));

			// Only the project's setting changes here, with no tree update, yet the very next
			// paint must show the staging colour.
			ProjectSynchronizationUtils.setLastCloudSyncConnection(linked, ProjectSynchronizationUtils
					.getStagingCloudSyncConnection(linked));
			assertEquals(STAGING_GLOBE, paintedAfterText(tree, linkedRow));
			ProjectSynchronizationUtils.setLastCloudSyncConnection(linked, ProjectSynchronizationUtils
					.getPublicCloudSyncConnection(linked));
			assertEquals(GLOBE, paintedAfterText(tree, linkedRow));
		}
		finally
		{
			shell.dispose();
		}
	}

	private static TreeItem row(Tree tree, IProject project)
	{
		TreeItem item = new TreeItem(tree, SWT.NONE);
		item.setText(project.getName());
		// The project is set as the row's data; that is the only link from the row to the project.
		item.setData(project);
		return item;
	}

	private static Event send(Tree tree, int type, TreeItem item, GC gc)
	{
		Event event = new Event();
		event.item = item;
		// Every event starts at width 30, and paintedAfterText looks for the icon just past that
		// x.
		event.width = 30;
		event.gc = gc;
		tree.notifyListeners(type, event);
		return event;
	}

	/**
	 * Paints the row on a black image and reads the colour in the middle of where the icon goes.
	 */
	private static RGB paintedAfterText(Tree tree, TreeItem item)
	{
		// A black 60 by 40 image: wide enough to reach x 40, and any pixel the paint leaves alone
		// reads back black.
		Image canvas = new Image(tree.getDisplay(), 60, 40);
		GC gc = new GC(canvas);
		gc.setBackground(tree.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.fillRectangle(0, 0, 60, 40);
		try
		{
			send(tree, SWT.PaintItem, item, gc);
			ImageData data = canvas.getImageData();
			// x is 30 + 2 + 8 = 40, the middle of the icon after the width and the gap. y centres
			// the 16-pixel icon in the row, so a row height of 20 gives (20 - 16) / 2 + 8 = 10.
			return data.palette.getRGB(data.getPixel(30 + 2 + 8, (tree.getItemHeight() - 16) / 2 + 8));
		}
		finally
		{
			// The GC is disposed before the image it draws on.
			gc.dispose();
			canvas.dispose();
		}
	}
}
