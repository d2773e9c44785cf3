package com.talralin.ide.server.cloud.services.model.studio;

import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.RequestBuilder;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.Events;
import com.talralin.ide.server.cloud.services.model.Site;

import java.util.logging.Logger;

/**
 * A site of the signed-in user, as the studio sees it.
 */
public class StudioSite extends Site
{
	/**
	 * One logger, looked up by name, shared by all sites.
	 */
	private static final Logger	LOGGER		= Logger.getLogger("com.talralin.ide.server.cloud"); //$NON-NLS-1$

	private boolean				running;

	private StudioProject		project		= new StudioProject();

	private ProviderService		serviceProvider;

	private RequestBuilder		requestBuilder;

	private Events				events;

	private long				lastSync;

	/**
	 * @param name
	 * @param primaryDomainName
	 * @param stagingDomainName
	 * @param domains
	 * @param running
	 */
	public StudioSite(String name, String primaryDomainName, String stagingDomainName, Domain[] domains,
			boolean running)
	{
		super(name, primaryDomainName, stagingDomainName, domains);
		this.running = running;
	}

	/**
	 * Sets the service the site belongs to and the request builder of its account.
	 * 
	 * @param serviceProvider
	 * @param requestBuilder
	 */
	public void setService(ProviderService serviceProvider, RequestBuilder requestBuilder)
	{
		this.serviceProvider = serviceProvider;
		this.requestBuilder = requestBuilder;
		// The name goes into the path unencoded: site blog gives /sites/blog/events.
		this.events = new Events("/sites/" + getName() + "/events", serviceProvider, requestBuilder); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean isRunning()
	{
		return running;
	}

	public StudioProject getProject()
	{
		return project;
	}

	public Events getEvents()
	{
		// Null until setService has run.
		return events;
	}

	public ProviderService getServiceProvider()
	{
		return serviceProvider;
	}

	public RequestBuilder getRequestBuilder()
	{
		return requestBuilder;
	}

	public Logger getLogger()
	{
		return LOGGER;
	}

	/**
	 * Notes the time of the last sync to the site.
	 */
	public void updateLastSync()
	{
		// Wall-clock milliseconds; 0 until the first call.
		lastSync = System.currentTimeMillis();
	}
}
