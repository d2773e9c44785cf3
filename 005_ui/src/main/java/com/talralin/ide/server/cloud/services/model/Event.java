package com.talralin.ide.server.cloud.services.model;

import com.talralin.ide.server.cloud.services.ICloudResponse;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.RequestBuilder;

import java.util.logging.Logger;

/**
 * An event of a site, posted to the site's event list.
 */
public class Event
{
	private String			subject;

	private String			body;

	private String			id;

	private String			location;

	private RequestBuilder	requestBuilder;

	private ProviderService	serviceProvider;

	private Logger			logger;

	/**
	 * @param subject
	 * @param body
	 */
	public Event(String subject, String body)
	{
		this.subject = subject;
		this.body = body;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setLocation(String location)
	{
		this.location = location;
	}

	public void setRequestBuilder(RequestBuilder requestBuilder)
	{
		this.requestBuilder = requestBuilder;
	}

	public void setServiceProvider(ProviderService serviceProvider)
	{
		this.serviceProvider = serviceProvider;
	}

	public void setLogger(Logger logger)
	{
		this.logger = logger;
	}

	/**
	 * Posts the event to its location: the id line, the subject line, then the body.
	 */
	public void commit()
	{
		// Needs the service provider, request builder, location and logger set first; only subject
		// and body come from the constructor.
		ICloudResponse response = serviceProvider.callService(requestBuilder, "POST", location, //$NON-NLS-1$
				id + "\n" + subject + "\n" + body); //$NON-NLS-1$ //$NON-NLS-2$
		// Only a 200 counts. A failure is logged, not thrown, and not retried.
		if (response == null || response.getStatus() != 200)
		{
			logger.warning("Event not committed to " + location + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ (response != null ? response.getStatus() + " " + response.getData() : "no response")); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
