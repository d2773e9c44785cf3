/*
 * Links a temporary project to the second of two sites given to the model's user. It then checks
 * that SiteUtils.getSite maps a file in that project to the linked site and not to the earlier
 * unlinked one. A file in a project linked to no site maps to null.
 */
package com.talralin.ide.server.cloud.services.model.studio;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talralin.host.Workspace;
import com.talralin.ide.server.cloud.services.model.Domain;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SiteUtilsTest
{
	@Test
	void theSiteOfAFileIsTheOneLinkedToItsProject(@TempDir File dir)
	{
		IProject shop = Workspace.project(new File(dir, "shop"));
		StudioSite blog = new StudioSite("blog", "blog.example.test", "staging.blog.example.test", new Domain[0], true);
		StudioSite site = new StudioSite("shop", "shop.example.test", "staging.shop.example.test", new Domain[0], true);
		// Only this site is linked. Blog comes first in the array, so a lookup that ignored the
		// link would fail assertSame.
		site.getProject().setLocalProject(shop);
		CloudModel.getModel().getUser().update("ann", "secret", new StudioSite[] { blog, site });

		assertSame(site, SiteUtils.getSite(shop.getFile("index.html")));
		assertNull(SiteUtils.getSite(Workspace.project(new File(dir, "other")).getFile("index.html")));
	}
}
