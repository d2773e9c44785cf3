/*
 * Runs account lookups against a local CloudService, started once for the class with account
 * "ann", a running site "shop" with an extra domain, and a stopped site "blog". One test checks
 * that a wrong password gives 401 and notifies no one. It then checks that the right password
 * gives 200, notifies the user's listeners once, signs the user in and fills its sites. The other
 * test checks for 404 on an unknown user and for null when nothing answers at the URL.
 */
package com.talralin.ide.server.cloud.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talralin.host.CloudService;
import com.talralin.ide.core.model.IModelListener;
import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.services.model.studio.StudioUser;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProviderServiceTest
{
	private static CloudService	service;

	private static CloudService.Site	shop;

	/**
	 * Shared by both tests, so neither may change the service's accounts or sites.
	 */
	@BeforeAll
	static void startService() throws Exception
	{
		service = CloudService.start();
		service.addAccount("ann", "secret");
		shop = service.addSite("ann", "shop", true);
		shop.domains.add("private.shop");
		service.addSite("ann", "blog", false);
	}

	@AfterAll
	static void stopService()
	{
		service.stop();
	}

	@Test
	void accountLookupSignsTheUserInWithItsSitesAndTellsTheListeners()
	{
		StudioUser user = CloudModel.getModel().getUser();
		List<Object> heard = new ArrayList<Object>();
		// Records each model passed to modelChanged. This lets the test check that a failed lookup
		// tells no one and that a success tells once.
		IModelListener listener = heard::add;
		user.addListener(listener);
		try
		{
			assertEquals(401, new ProviderService(service.getUrl()).getAccount("ann", "wrong").getStatus());
			assertTrue(heard.isEmpty());

			ICloudResponse response = new ProviderService(service.getUrl()).getAccount("ann", "secret");

			assertEquals(200, response.getStatus());
			// List.of(user) checks for exactly one notification, carrying the model's own user
			// object.
			assertEquals(List.of(user), heard);
			assertSame(user, TalralinUser.getSignedInUser());
			assertTrue(user.hasCredentials());
			StudioSite[] sites = (StudioSite[]) user.getSites().getItems();
			// The asserts below take the sites in the order they were added: shop at index 0, blog
			// at index 1.
			assertEquals(2, sites.length);
			assertEquals(shop.stagingDomain, sites[0].getStagingDomainName());
			assertTrue(sites[0].isRunning() && !sites[1].isRunning());
			// Shop's domains come in this order: primary, staging, then the one added in
			// startService.
			assertEquals(List.of(shop.primaryDomain, shop.stagingDomain, "private.shop"), names(sites[0]
					.getDomains().getItems()));
			assertEquals("/public", sites[0].getPublicFolder());
		}
		finally
		{
			// Removed in finally, so a failing assertion leaves no recorder on the shared model
			// user.
			user.removeListener(listener);
		}
	}

	@Test
	void unknownUserAndStoppedServiceAnswerNoAccount() throws Exception
	{
		assertEquals(404, new ProviderService(service.getUrl()).getAccount("bob", "x").getStatus());
		// A service started and then stopped gives a URL that nothing answers, and getAccount then
		// returns null instead of a response.
		CloudService stopped = CloudService.start();
		stopped.stop();
		assertNull(new ProviderService(stopped.getUrl()).getAccount("ann", "secret"));
	}

	private static List<String> names(Domain[] domains)
	{
		List<String> names = new ArrayList<String>();
		for (Domain domain : domains)
		{
			names.add(domain.getName());
		}
		return names;
	}
}
