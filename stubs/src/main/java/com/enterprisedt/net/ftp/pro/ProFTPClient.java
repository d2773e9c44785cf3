// Stands in for edtFTPj/PRO's ProFTPClient (commercial): the served edtFTPj FTPClient plus the three calls the
// FTP file manager makes that it lacks, done over plain FTP commands (LIST, MFMT, SIZE).
package com.enterprisedt.net.ftp.pro;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPFile;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * An FTP client with file details, modification times and existence checks.
 */
public class ProFTPClient extends FTPClient
{
	/**
	 * @param path
	 *            a file on the server
	 * @return the file as LIST shows it
	 * @throws IOException
	 * @throws FTPException
	 *             if the server does not list the file
	 * @throws ParseException
	 */
	public FTPFile fileDetails(String path) throws IOException, FTPException, ParseException
	{
		FTPFile[] files = dirDetails(path);
		if (files.length == 0)
		{
			throw new FTPException("No such file: " + path); //$NON-NLS-1$
		}
		return files[0];
	}

	/**
	 * Sets a file's modification time with MFMT.
	 * 
	 * @param path
	 * @param modTime
	 * @throws IOException
	 * @throws FTPException
	 *             if the server refuses
	 */
	public void setModTime(String path, Date modTime) throws IOException, FTPException
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		quote("MFMT " + format.format(modTime) + " " + path, new String[] { "213" }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * @param path
	 * @return true if SIZE finds the file
	 * @throws IOException
	 */
	public boolean exists(String path) throws IOException
	{
		try
		{
			size(path);
			return true;
		}
		catch (FTPException e)
		{
			return false;
		}
	}
}
