/*
 * Holds every value of an AIR application descriptor as a String, with setters that store whatever
 * they are given, null included, and no checks between fields. ApplicationWidget shows the text
 * and icon fields in Text widgets and writes each edit straight back here; it does not touch the
 * window fields.
 */
package com.talralin.ide.professional.air;

import java.util.ArrayList;
import java.util.List;

/**
 * The values of an AIR application descriptor, all held as Strings. Window sizes and positions
 * start as numbers, since the dimension canvas parses them.
 */
public class DescriptorModel
{
	/**
	 * Text fields start as empty strings, not null, because ApplicationWidget passes them to
	 * Text.setText, which rejects null; keep any value set here non-null for the same reason.
	 */
	private String id = "";
	private String version = "";
	private String filename = "";
	private String name = "";
	private String description = "";
	private String copyright = "";
	private String content = "";
	/**
	 * Window options are held as text too: the chrome as a word and flags as true or false
	 * strings.
	 */
	private String systemChrome = "standard";
	private String transparent = "false";
	/**
	 * Defaults keep each size between its minimum and maximum: width 100 ≤ 400 ≤ 800 and height
	 * 100 ≤ 300 ≤ 600; the setters do not keep this.
	 */
	private String width = "400";
	private String height = "300";
	/**
	 * The window starts at the origin, x 0 and y 0.
	 */
	private String xPosition = "0";
	private String yPosition = "0";
	private String maximizable = "true";
	private String minimizable = "true";
	private String resizable = "true";
	private String minimumWidth = "100";
	private String minimumHeight = "100";
	private String maximumWidth = "800";
	private String maximumHeight = "600";
	/**
	 * Icon paths, one per size, start empty like the other text fields.
	 */
	private String icon16 = "";
	private String icon32 = "";
	private String icon48 = "";
	private String icon128 = "";
	/**
	 * The list starts empty rather than null, so callers can add to it at once.
	 */
	private List<FileTypeModel> filetypes = new ArrayList<FileTypeModel>();

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getCopyright()
	{
		return copyright;
	}

	public void setCopyright(String copyright)
	{
		this.copyright = copyright;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSystemChrome()
	{
		return systemChrome;
	}

	public void setSystemChrome(String systemChrome)
	{
		this.systemChrome = systemChrome;
	}

	public String getTransparent()
	{
		return transparent;
	}

	public void setTransparent(String transparent)
	{
		this.transparent = transparent;
	}

	public String getWidth()
	{
		return width;
	}

	public void setWidth(String width)
	{
		this.width = width;
	}

	public String getHeight()
	{
		return height;
	}

	public void setHeight(String height)
	{
		this.height = height;
	}

	public String getXPosition()
	{
		return xPosition;
	}

	public void setXPosition(String xPosition)
	{
		this.xPosition = xPosition;
	}

	public String getYPosition()
	{
		return yPosition;
	}

	public void setYPosition(String yPosition)
	{
		this.yPosition = yPosition;
	}

	public String getMaximizable()
	{
		return maximizable;
	}

	public void setMaximizable(String maximizable)
	{
		this.maximizable = maximizable;
	}

	public String getMinimizable()
	{
		return minimizable;
	}

	public void setMinimizable(String minimizable)
	{
		this.minimizable = minimizable;
	}

	public String getResizable()
	{
		return resizable;
	}

	public void setResizable(String resizable)
	{
		this.resizable = resizable;
	}

	public String getMinimumWidth()
	{
		return minimumWidth;
	}

	public void setMinimumWidth(String minimumWidth)
	{
		this.minimumWidth = minimumWidth;
	}

	public String getMinimumHeight()
	{
		return minimumHeight;
	}

	public void setMinimumHeight(String minimumHeight)
	{
		this.minimumHeight = minimumHeight;
	}

	public String getMaximumWidth()
	{
		return maximumWidth;
	}

	public void setMaximumWidth(String maximumWidth)
	{
		this.maximumWidth = maximumWidth;
	}

	public String getMaximumHeight()
	{
		return maximumHeight;
	}

	public void setMaximumHeight(String maximumHeight)
	{
		this.maximumHeight = maximumHeight;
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

	public List<FileTypeModel> getFiletypes()
	{
		// Returns the held list itself, so adding or removing file types through it changes this
		// model.
		return filetypes;
	}

	public void setFiletypes(List<FileTypeModel> filetypes)
	{
		// Keeps the caller's list, not a copy, so later changes to that list show here; null is
		// stored as given.
		this.filetypes = filetypes;
	}
}
