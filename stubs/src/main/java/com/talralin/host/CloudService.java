package com.talralin.host;

// Stand-in for the cloud hosting service (it provisions and runs sites on other machines): a plain
// in-memory HTTP server on the loopback address and an ephemeral port, holding accounts, their sites
// and the events posted to a site; each site's public and staging folders are served over HTTP at
// its two domain names, 127.0.0.1 addresses on ports of their own.

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The cloud hosting service stand-in. Requests carry the account's credentials as HTTP Basic
 * authorization. GET /accounts/{user} answers 200 with the account (text lines, tab-separated:
 * "account user", then per site "site name running primaryDomain stagingDomain sftpHost sftpPort
 * sftpUser sftpPassword publicFolder stagingFolder" followed by its "domain name" lines), 401 for a
 * wrong password, 404 for an unknown user. POST /sites/{name}/events stores the posted text as an
 * event of the site (the owner's credentials are required); GET on it lists one line per event.
 * GET on a site's primary or staging domain answers the file at that path in its public or staging
 * folder, 404 where there is none.
 */
public class CloudService
{
	/**
	 * A site of an account
	 */
	public static class Site
	{
		public final String			name;

		public final String			owner;

		public final String			primaryDomain;

		public final String			stagingDomain;

		public boolean				running;

		/** the site's domain names, the primary and staging ones first */
		public final List<String>	domains	= new ArrayList<String>();

		public String				sftpHost;

		public int					sftpPort;

		public String				sftpUser;

		public String				sftpPassword;

		public String				publicFolder	= "/public";

		public String				stagingFolder	= "/staging";

		/** the local folder under which the SFTP account's paths lie, or null */
		private File				root;

		private final List<String>	events	= new ArrayList<String>();

		private final HttpServer	publicServer;

		private final HttpServer	stagingServer;

		Site(String name, String owner, boolean running) throws IOException
		{
			this.name = name;
			this.owner = owner;
			this.running = running;
			publicServer = serve(() -> publicFolder);
			stagingServer = serve(() -> stagingFolder);
			this.primaryDomain = address(publicServer);
			this.stagingDomain = address(stagingServer);
			domains.add(primaryDomain);
			domains.add(stagingDomain);
		}

		/**
		 * Sets the SFTP server that holds the site's files.
		 */
		public Site setFiles(EmbeddedSftpServer sftp, String publicFolder, String stagingFolder)
		{
			this.sftpHost = EmbeddedSftpServer.HOST;
			this.sftpPort = sftp.getPort();
			this.sftpUser = sftp.getUser();
			this.sftpPassword = sftp.getPassword();
			this.root = sftp.getRoot();
			this.publicFolder = publicFolder;
			this.stagingFolder = stagingFolder;
			return this;
		}

		private HttpServer serve(Supplier<String> folder) throws IOException
		{
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", exchange -> {
				File file = root == null ? null : new File(new File(root, folder.get()), exchange.getRequestURI().getPath());
				boolean found = file != null && file.isFile();
				byte[] bytes = found ? Files.readAllBytes(file.toPath()) : "Not found".getBytes(StandardCharsets.UTF_8);
				String type = found ? URLConnection.guessContentTypeFromName(file.getName()) : null;
				if (type != null)
				{
					exchange.getResponseHeaders().set("Content-Type", type);
				}
				respond(exchange, found ? 200 : 404, bytes);
			});
			http.start();
			return http;
		}
	}

	private final Map<String, String>	passwords	= new LinkedHashMap<String, String>();

	private final Map<String, Site>		sites		= new LinkedHashMap<String, Site>();

	private HttpServer					server;

	/**
	 * Starts the service on the loopback address and an ephemeral port.
	 */
	public static CloudService start() throws IOException
	{
		CloudService service = new CloudService();
		service.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		service.server.createContext("/", service::handle);
		service.server.start();
		return service;
	}

	/**
	 * @return the base URL, e.g. http://127.0.0.1:34567
	 */
	public String getUrl()
	{
		return "http://" + address(server);
	}

	private static String address(HttpServer http)
	{
		return http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
	}

	public synchronized void stop()
	{
		server.stop(0);
		for (Site site : sites.values())
		{
			site.publicServer.stop(0);
			site.stagingServer.stop(0);
		}
	}

	public synchronized void addAccount(String user, String password)
	{
		passwords.put(user, password);
	}

	/**
	 * Adds a site to an account, with a primary and a staging domain of its own; until setFiles, its
	 * files are on the loopback SFTP port 22 with the account's credentials, and none is served.
	 */
	public synchronized Site addSite(String user, String name, boolean running) throws IOException
	{
		Site site = new Site(name, user, running);
		site.sftpHost = InetAddress.getLoopbackAddress().getHostAddress();
		site.sftpPort = 22;
		site.sftpUser = user;
		site.sftpPassword = passwords.get(user);
		sites.put(name, site);
		return site;
	}

	/**
	 * @return the texts of the events posted to a site
	 */
	public synchronized List<String> getEvents(String site)
	{
		return new ArrayList<String>(sites.get(site).events);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		String[] path = exchange.getRequestURI().getPath().split("/");
		String[] credentials = credentials(exchange);
		int status = 404;
		StringBuilder out = new StringBuilder();
		if (path.length == 3 && path[1].equals("accounts") && exchange.getRequestMethod().equals("GET"))
		{
			String user = path[2];
			if (!passwords.containsKey(user))
			{
				out.append("Unknown user: ").append(user);
			}
			else if (!passwords.get(user).equals(credentials[1]))
			{
				status = 401;
				out.append("Wrong password");
			}
			else
			{
				status = 200;
				out.append("account\t").append(user).append('\n');
				for (Site s : sites.values())
				{
					if (s.owner.equals(user))
					{
						out.append(String.join("\t", "site", s.name, String.valueOf(s.running), s.primaryDomain,
								s.stagingDomain, s.sftpHost, String.valueOf(s.sftpPort), s.sftpUser, s.sftpPassword,
								s.publicFolder, s.stagingFolder)).append('\n');
						for (String domain : s.domains)
						{
							out.append("domain\t").append(domain).append('\n');
						}
					}
				}
			}
		}
		else if (path.length == 4 && path[1].equals("sites") && path[3].equals("events") && sites.containsKey(path[2]))
		{
			Site site = sites.get(path[2]);
			if (!site.owner.equals(credentials[0]) || !passwords.get(site.owner).equals(credentials[1]))
			{
				status = 401;
				out.append("Wrong credentials");
			}
			else if (exchange.getRequestMethod().equals("POST"))
			{
				status = 200;
				site.events.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				out.append("OK");
			}
			else
			{
				status = 200;
				for (String event : site.events)
				{
					out.append(event.split("\n")[0]).append('\n');
				}
			}
		}
		else
		{
			out.append("Not found");
		}
		respond(exchange, status, out.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void respond(HttpExchange exchange, int status, byte[] bytes) throws IOException
	{
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream body = exchange.getResponseBody();
		body.write(bytes);
		body.close();
	}

	private static String[] credentials(HttpExchange exchange)
	{
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
		{
			return new String[] { "", "" };
		}
		String decoded = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		int colon = decoded.indexOf(':');
		return colon < 0 ? new String[] { decoded, "" } : new String[] { decoded.substring(0, colon),
				decoded.substring(colon + 1) };
	}
}
