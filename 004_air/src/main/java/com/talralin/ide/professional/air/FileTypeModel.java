/*
 * Holds one file type of an AIR application descriptor as plain String properties with no checks
 * or derived values.
 */
package com.talralin.ide.professional.air;

/**
 * One file type of an AIR application descriptor.
 */
public class FileTypeModel
{
	/**
	 * Every field starts null, unlike DescriptorModel's empty-string defaults, so code that puts
	 * these values into SWT Text widgets has to substitute a string first.
	 */
	private String name;
	private String extension;
	private String contentType;
	private String description;
	/**
	 * One icon path per size, matching DescriptorModel's icon fields.
	 */
	private String icon16;
	private String icon32;
	private String icon48;
	private String icon128;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getExtension()
	{
		return extension;
	}

	public void setExtension(String extension)
	{
		this.extension = extension;
	}

	public String getContentType()
	{
		return contentType;
	}

	public void setContentType(String contentType)
	{
		this.contentType = contentType;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getIcon16()
	{
		return icon16;
	}

	public void setIcon16(String icon16)
	{
		this.icon16 = icon16;
	}

	public String getIcon32()
	{
		return icon32;
	}

	public void setIcon32(String icon32)
	{
		this.icon32 = icon32;
	}

	public String getIcon48()
	{
		return icon48;
	}

	public void setIcon48(String icon48)
	{
		this.icon48 = icon48;
	}

	public String getIcon128()
	{
		return icon128;
	}

	public void setIcon128(String icon128)
	{
		this.icon128 = icon128;
	}
}
