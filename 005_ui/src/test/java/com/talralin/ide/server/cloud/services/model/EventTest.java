/*
 * Signs "ann" into the cloud model through a local CloudService and builds an Event wired with the
 * first site's events location, request builder, service provider and logger. After commit it
 * checks that the service holds exactly one record for "shop". That record is the id, the title
 * and the text joined by newlines, with the text keeping its own newline.
 */
package com.talralin.ide.server.cloud.services.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talralin.host.CloudService;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;

import java.util.List;

import org.junit.jupiter.api.Test;

class EventTest
{
	@Test
	void commitPostsTheEventToItsSite() throws Exception
	{
		CloudService service = CloudService.start();
		try
		{
			service.addAccount("ann", "secret");
			service.addSite("ann", "shop", true);
			// Fills the model's user with the account's sites; the next line takes the first one.
			new ProviderService(service.getUrl()).getAccount("ann", "secret");
			StudioSite site = ((StudioSite[]) CloudModel.getModel().getUser().getSites().getItems())[0];

			Event event = new Event("Deployed", "Deployed\nby ann");
			event.setId("31");
			event.setLocation(site.getEvents().getLocation());
			event.setRequestBuilder(site.getRequestBuilder());
			event.setServiceProvider(site.getServiceProvider());
			event.setLogger(site.getLogger());
			event.commit();

			assertEquals(List.of("31\nDeployed\nDeployed\nby ann"), service.getEvents("shop"));
		}
		finally
		{
			service.stop();
		}
	}
}
