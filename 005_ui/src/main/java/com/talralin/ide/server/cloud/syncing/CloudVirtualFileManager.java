package com.talralin.ide.server.cloud.syncing;

import com.talralin.ide.core.io.IVirtualFile;
import com.talralin.ide.io.sftp.SftpProtocolManager;
import com.talralin.ide.io.sftp.SftpVirtualFileManager;
import com.talralin.ide.server.cloud.services.model.Site;
import com.talralin.ide.server.cloud.syncing.ICloudDeployer.Endpoint;

/**
 * The file manager of a cloud site's public or staging files: an SFTP manager set from the site's
 * data. Paths not starting with "/" are taken inside the site's public or staging folder.
 */
public class CloudVirtualFileManager extends SftpVirtualFileManager
{
	/**
	 * The endpoint name is appended after this marker. fromSerializableString takes the text after
	 * its last occurrence, so "...%%%%STAGING" yields "STAGING".
	 */
	private static final String DELIMITER = "%%%%"; //$NON-NLS-1$

	private Endpoint endpoint = Endpoint.PUBLIC;

	/**
	 * A manager without settings, for fromSerializableString
	 */
	public CloudVirtualFileManager()
	{
		super(SftpProtocolManager.getInstance());
	}

	/**
	 * @param site
	 * @param endpoint
	 *            the site's public or staging files
	 */
	public CloudVirtualFileManager(Site site, Endpoint endpoint)
	{
		// this() gives the SFTP protocol manager before any of the site settings below are set.
		this();
		this.endpoint = endpoint;
		// Only STAGING picks the staging domain and folder; every other value picks the public
		// ones.
		boolean staging = endpoint == Endpoint.STAGING;
		setNickName(staging ? site.getStagingDomainName() : site.getPrimaryDomainName());
		setServer(site.getHost());
		setPort(site.getPort());
		setUser(site.getUser());
		setPassword(site.getPassword());
		// the site's password stays out of the serialized connection kept on the project
		setSavePassword(false);
		setBasePath(staging ? site.getStagingFolder() : site.getPublicFolder());
	}

	/**
	 * @return the site's public or staging files
	 */
	public Endpoint getEndpoint()
	{
		return endpoint;
	}

	/**
	 * @see com.talralin.ide.io.sftp.SftpVirtualFileManager#createVirtualFile(java.lang.String)
	 */
	public IVirtualFile createVirtualFile(String path)
	{
		return super.createVirtualFile(resolve(path));
	}

	/**
	 * @see com.talralin.ide.io.sftp.SftpVirtualFileManager#createVirtualDirectory(java.lang.String)
	 */
	public IVirtualFile createVirtualDirectory(String path)
	{
		return super.createVirtualDirectory(resolve(path));
	}

	private String resolve(String path)
	{
		// A relative path is joined to the base path: base "/staging" and "css/a.css" give
		// "/staging/css/a.css". A path starting with "/" is kept as is.
		return path.startsWith("/") ? path : getBasePath() + "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The SFTP settings, then the endpoint
	 * 
	 * @see com.talralin.ide.io.sftp.SftpVirtualFileManager#toSerializableString()
	 */
	public String toSerializableString()
	{
		// The endpoint must stay last, because it is read back from the end of the text.
		return super.toSerializableString() + DELIMITER + endpoint.name();
	}

	/**
	 * @see com.talralin.ide.io.sftp.SftpVirtualFileManager#fromSerializableString(java.lang.String)
	 */
	public void fromSerializableString(String s)
	{
		super.fromSerializableString(s);
		// An unknown name makes Endpoint.valueOf throw IllegalArgumentException.
		// ProjectSynchronizationUtils.fromSerializableString turns that into null.
		endpoint = Endpoint.valueOf(s.substring(s.lastIndexOf(DELIMITER) + DELIMITER.length()));
	}
}
