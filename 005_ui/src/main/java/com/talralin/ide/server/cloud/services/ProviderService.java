package com.talralin.ide.server.cloud.services;

import com.talralin.ide.core.model.user.TalralinUser;
import com.talralin.ide.server.cloud.services.model.Domain;
import com.talralin.ide.server.cloud.services.model.studio.CloudModel;
import com.talralin.ide.server.cloud.services.model.studio.StudioSite;
import com.talralin.ide.server.cloud.services.model.studio.StudioUser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Talks HTTP to the cloud hosting service.
 */
public class ProviderService
{
	/**
	 * System property holding the base URL of the production service
	 */
	public static final String PRODUCTION_URL = "com.talralin.cloud.production.url"; //$NON-NLS-1$

	/**
	 * System property holding the base URL of the development service
	 */
	public static final String DEVELOPMENT_URL = "com.talralin.cloud.development.url"; //$NON-NLS-1$

	private String baseUrl;

	/**
	 * @param baseUrl
	 *            the service's base URL
	 */
	public ProviderService(String baseUrl)
	{
		this.baseUrl = baseUrl;
	}

	/**
	 * @return the service of the site manager chosen by ToggleDevProdAction: production unless its preference
	 *         selects development
	 */
	public static ProviderService getProvider()
	{
		boolean production = true;
		// ToggleDevProdAction keeps its choice in the workspace plug-in's preferences, readable once the platform runs
		if (Platform.isRunning())
		{
			// The key lives in the resources plug-in's instance preferences; its default, true,
			// means production.
			production = InstanceScope.INSTANCE.getNode(ResourcesPlugin.PI_RESOURCES).getBoolean(
					"SiteManagerSelection", true); //$NON-NLS-1$
		}
		// Where the property is unset the base URL is null, new URL fails, and every call returns
		// null.
		return new ProviderService(System.getProperty(production ? PRODUCTION_URL : DEVELOPMENT_URL));
	}

	/**
	 * @return the base URL
	 */
	public String getBaseUrl()
	{
		return baseUrl;
	}

	/**
	 * Looks an account up. A 200 makes it the signed-in user, with its sites, in the CloudModel.
	 * 
	 * @param user
	 * @param password
	 * @return the answer, or null where the service cannot be reached
	 */
	public ICloudResponse getAccount(String user, String password)
	{
		RequestBuilder builder = new RequestBuilder(user, password);
		// The same builder is handed to every parsed site, so the sites' later requests carry
		// these credentials.
		ICloudResponse response = callService(builder, "GET", //$NON-NLS-1$
				"/accounts/" + URLEncoder.encode(user, StandardCharsets.UTF_8), null); //$NON-NLS-1$
		// Only a 200 changes the model; any other status, or no answer, leaves the signed-in user
		// as it was.
		if (response != null && response.getStatus() == 200)
		{
			StudioUser model = CloudModel.getModel().getUser();
			model.update(user, password, parseSites((String) response.getData(), builder));
			TalralinUser.setSignedInUser(model);
		}
		return response;
	}

	/**
	 * Reads the sites of an account: a "site" line (tab-separated: name, running, primary domain, staging domain,
	 * SFTP host, port, user, password, public folder, staging folder) followed by its "domain" lines.
	 */
	private StudioSite[] parseSites(String data, RequestBuilder builder)
	{
		List<StudioSite> sites = new ArrayList<StudioSite>();
		List<Domain> domains = new ArrayList<Domain>();
		String[] site = null;
		// The added end line closes the last site. For "site…\ndomain\tx.com", the end line builds
		// that site with domain x.com.
		for (String line : (data + "\nend").split("\n")) //$NON-NLS-1$ //$NON-NLS-2$
		{
			// f[0] is the line's kind. A site line needs eleven fields, kind included; fewer throw
			// an index error, and a port that is not a number throws NumberFormatException.
			String[] f = line.split("\t"); //$NON-NLS-1$
			// Checked before the line's own kind, so the domains gathered so far go to the site
			// they follow.
			if (site != null && (f[0].equals("site") || f[0].equals("end"))) //$NON-NLS-1$ //$NON-NLS-2$
			{
				// Argument order: name, primary and staging domain, domains, running. Only "true",
				// in any case, counts as running.
				StudioSite s = new StudioSite(site[1], site[3], site[4], domains.toArray(new Domain[0]), Boolean
						.parseBoolean(site[2]));
				s.setFiles(site[5], Integer.parseInt(site[6]), site[7], site[8], site[9], site[10]);
				s.setService(this, builder);
				sites.add(s);
				domains.clear();
				site = null;
			}
			if (f[0].equals("site")) //$NON-NLS-1$
			{
				site = f;
			}
			else if (f[0].equals("domain")) //$NON-NLS-1$
			{
				// Domain lines before the first site line are kept and go to the first site. Lines
				// of any other kind are skipped.
				domains.add(new Domain(f[1]));
			}
		}
		return sites.toArray(new StudioSite[0]);
	}

	/**
	 * Sends a request to the service.
	 * 
	 * @param builder
	 *            builds the request for its account
	 * @param method
	 *            GET or POST
	 * @param location
	 *            the path below the base URL
	 * @param body
	 *            the text to post, or null
	 * @return the answer, or null where the service cannot be reached
	 */
	public ICloudResponse callService(RequestBuilder builder, String method, String location, String body)
	{
		try
		{
			// The location must start with a slash, since it is joined to the base URL as it is.
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + location).openConnection();
			connection.setRequestMethod(method);
			// Headers must be set before getOutputStream connects; setting them afterwards throws.
			builder.build(connection);
			if (body != null)
			{
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			final int status = connection.getResponseCode();
			// Error statuses carry their body on the error stream, which can be null when there is
			// none.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			if (in != null)
			{
				in.transferTo(bytes);
				in.close();
			}
			// Decoded as UTF-8, whatever the answer's content type.
			final String data = bytes.toString(StandardCharsets.UTF_8);
			// Status and body are read in full here, so the answer no longer needs the connection.
			return new ICloudResponse()
			{
				public int getStatus()
				{
					return status;
				}

				public Object getData()
				{
					return data;
				}
			};
		}
		catch (IOException e)
		{
			// Any I/O failure, a malformed URL included, gives null; callers must check for it.
			return null;
		}
	}
}
