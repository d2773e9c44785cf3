package com.talralin.ide.server.cloud.services.model;

/**
 * A hosted site: its domains and the SFTP connection data of its public and staging files.
 */
public class Site
{
	private String	name;

	private String	primaryDomainName;

	private String	stagingDomainName;

	private Domains	domains;

	private String	host;

	private int		port;

	private String	user;

	private String	password;

	private String	publicFolder;

	private String	stagingFolder;

	/**
	 * @param name
	 * @param primaryDomainName
	 * @param stagingDomainName
	 * @param domains
	 */
	public Site(String name, String primaryDomainName, String stagingDomainName, Domain[] domains)
	{
		this.name = name;
		this.primaryDomainName = primaryDomainName;
		this.stagingDomainName = stagingDomainName;
		// The array goes into Domains as it is, not copied.
		this.domains = new Domains(domains);
	}

	/**
	 * Sets the SFTP connection data of the site's files.
	 * 
	 * @param host
	 * @param port
	 * @param user
	 * @param password
	 * @param publicFolder
	 *            the folder of the public files
	 * @param stagingFolder
	 *            the folder of the staging files
	 */
	public void setFiles(String host, int port, String user, String password, String publicFolder,
			String stagingFolder)
	{
		// The connection data is null, and the port 0, until this runs; parseSites calls it right
		// after construction.
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		this.publicFolder = publicFolder;
		this.stagingFolder = stagingFolder;
	}

	public String getName()
	{
		return name;
	}

	public String getPrimaryDomainName()
	{
		return primaryDomainName;
	}

	public String getStagingDomainName()
	{
		return stagingDomainName;
	}

	public Domains getDomains()
	{
		return domains;
	}

	public String getHost()
	{
		return host;
	}

	public int getPort()
	{
		return port;
	}

	public String getUser()
	{
		return user;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPublicFolder()
	{
		return publicFolder;
	}

	public String getStagingFolder()
	{
		return stagingFolder;
	}
}
