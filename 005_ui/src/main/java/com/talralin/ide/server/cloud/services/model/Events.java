package com.talralin.ide.server.cloud.services.model;

import com.talralin.ide.server.cloud.services.ICloudResponse;
import com.talralin.ide.server.cloud.services.ProviderService;
import com.talralin.ide.server.cloud.services.RequestBuilder;

/**
 * The event list of a site, kept by the service at its location.
 */
public class Events
{
	private String			location;

	private ProviderService	serviceProvider;

	private RequestBuilder	requestBuilder;

	private int				maxSize;

	/**
	 * @param location
	 *            the list's path on the service
	 * @param serviceProvider
	 * @param requestBuilder
	 */
	public Events(String location, ProviderService serviceProvider, RequestBuilder requestBuilder)
	{
		this.location = location;
		this.serviceProvider = serviceProvider;
		this.requestBuilder = requestBuilder;
	}

	/**
	 * @return the list's path on the service
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * Reads the number of events the service holds for the site (one line each).
	 */
	public void updateMaxSizeWithSeverities()
	{
		ICloudResponse response = serviceProvider.callService(requestBuilder, "GET", location, null); //$NON-NLS-1$
		// On a failed read, maxSize keeps its last value, 0 before any read.
		if (response != null && response.getStatus() == 200)
		{
			String data = (String) response.getData();
			// "".split would give one empty element, hence the zero case. Trailing empty lines are
			// dropped, so "a\nb\n" counts 2.
			maxSize = data.length() == 0 ? 0 : data.split("\n").length; //$NON-NLS-1$
		}
	}
}
