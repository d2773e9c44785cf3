package com.talralin.ide.server.cloud.services;

/**
 * An answer of the cloud hosting service.
 */
public interface ICloudResponse
{
	/**
	 * @return the HTTP status
	 */
	int getStatus();

	/**
	 * @return the text that came back
	 */
	Object getData();
}
