/*
 * Fills three editor widgets from an application descriptor read with SAX, the reverse of what
 * DescriptorWriter produces. startDocument clears the widgets and counters; startElement raises
 * the depth counter for application, initialWindow, fileTypes or fileType and starts a fresh text
 * buffer; characters fill that buffer. endElement sends the trimmed text to a widget setter chosen
 * by tag name and nesting, then lowers the counter. File type values wait in fields until the
 * closing fileType tag, where a complete entry is added.
 */
package com.talralin.ide.professional.air;

import com.talralin.ide.professional.air.widgets.ApplicationWidget;
import com.talralin.ide.professional.air.widgets.FiletypesWidget;
import com.talralin.ide.professional.air.widgets.InitialWindowWidget;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxToWidgetHandler extends DefaultHandler {

	private ApplicationWidget appWidget;
	private InitialWindowWidget windowWidget;
	private FiletypesWidget fileWidget;
	/**
	 * Text of the most recently started element; replaced at every start tag and never reset to
	 * null, so at a closing parent tag it holds the last child's text plus any trailing
	 * whitespace.
	 */
	private StringBuffer currentField;

	/**
	 * Nesting depths of the four container tags; the in* helpers treat a context as active only at
	 * depth exactly 1, so anything inside a second, nested application element is not matched.
	 */
	private int inFileTypes;
	private int inFileType;
	private int inApplication;
	private int inInitialWindow;

	private String fileTypeName;
	private String fileTypeExtension;
	private String fileTypeContentType;
	private String fileTypeDescription;
	private String fileType16;
	private String fileType32;
	private String fileType48;
	private String fileType128;

	/**
	 * SaxToWidgetHandler
	 * 
	 * @param appWidget
	 * @param windowWidget
	 * @param fileWidget
	 */
	public SaxToWidgetHandler(ApplicationWidget appWidget, InitialWindowWidget windowWidget,
			FiletypesWidget fileWidget) {
		this.appWidget = appWidget;
		this.windowWidget = windowWidget;
		this.fileWidget = fileWidget;
		this.inFileTypes = 0;
		this.inFileType = 0;
		this.inApplication = 0;
		this.inInitialWindow = 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#characters(char[], int, int)
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node into several chunks, so chunks are appended; the buffer is
		// null only before the first start tag.
		if (currentField != null) {
			currentField.append(ch, start, length);
		}
	}

	/**
	 * inApplication
	 * 
	 * @return boolean
	 */
	private boolean inApplication() {
		if (this.inApplication == 1) {
			return true;
		}
		return false;
	}

	/**
	 * inInitialWindow
	 * 
	 * @return boolean
	 */
	private boolean inInitialWindow() {
		// The window context also requires the application context, so an initialWindow outside
		// application is ignored.
		if (this.inInitialWindow == 1 && inApplication()) {
			return true;
		}
		return false;
	}

	/**
	 * inFileTypes
	 * 
	 * @return boolean
	 */
	private boolean inFileTypes() {
		if (this.inFileTypes == 1) {
			return true;
		}
		return false;
	}

	/**
	 * inFileType
	 * 
	 * @return boolean
	 */
	private boolean inFileType() {
		if (this.inFileType == 1 && inFileTypes()) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String,
	 * java.lang.String)
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (currentField != null) {
			// Trimming drops surrounding whitespace, so " 800 " is passed on as 800.
			String newValue = currentField.toString().trim();

			if ("id".equals(qName) && inApplication()) {
				appWidget.setID(newValue);
			} else if ("name".equals(qName)) {
				// name, description and the image tags occur both in a fileType and at application
				// level, so the fileType context is checked first; otherwise a file type's name
				// would overwrite the application name.
				if (inFileType()) {
					this.fileTypeName = newValue;
				} else if (inApplication()) {
					appWidget.setName(newValue);
				}
			} else if ("filename".equals(qName) && inApplication()) {
				appWidget.setFileName(newValue);
			} else if ("version".equals(qName) && inApplication()) {
				appWidget.setVersion(newValue);
			} else if ("description".equals(qName)) {
				if (inFileType()) {
					this.fileTypeDescription = newValue;
				} else if (inApplication()) {
					appWidget.setDescription(newValue);
				}
			} else if ("copyright".equals(qName) && inApplication()) {
				appWidget.setCopyright(newValue);
			} else if ("content".equals(qName) && inApplication()) {
				appWidget.setMainFile(newValue);
			} else if ("image16x16".equals(qName)) {
				if (inFileType()) {
					this.fileType16 = newValue;
				} else if (inApplication()) {
					appWidget.setIcon16(newValue);
				}
			} else if ("image32x32".equals(qName)) {
				if (inFileType()) {
					this.fileType32 = newValue;
				} else if (inApplication()) {
					appWidget.setIcon32(newValue);
				}
			} else if ("image48x48".equals(qName)) {
				if (inFileType()) {
					this.fileType48 = newValue;
				} else if (inApplication()) {
					appWidget.setIcon48(newValue);
				}
			} else if ("image128x128".equals(qName)) {
				if (inFileType()) {
					this.fileType128 = newValue;
				} else if (inApplication()) {
					appWidget.setIcon128(newValue);
				}
			} else if ("width".equals(qName) && inInitialWindow()) {
				windowWidget.setWindowWidth(newValue);
			} else if ("height".equals(qName) && inInitialWindow()) {
				windowWidget.setWindowHeight(newValue);
			} else if ("x".equals(qName) && inInitialWindow()) {
				windowWidget.setXPosition(newValue);
			} else if ("y".equals(qName) && inInitialWindow()) {
				windowWidget.setYPosition(newValue);
			} else if ("resizable".equals(qName) && inInitialWindow()) {
				// Only the exact lowercase string true gives true; True or 1 give false.
				windowWidget.setResizable("true".equals(newValue));
			} else if ("maximizable".equals(qName) && inInitialWindow()) {
				windowWidget.setMaximizable("true".equals(newValue));
			} else if ("minimizable".equals(qName) && inInitialWindow()) {
				windowWidget.setMinimizable("true".equals(newValue));
			} else if ("minSize".equals(qName) && inInitialWindow()) {
				// Splits on one space, matching DescriptorWriter's output: "640 480" sets width
				// 640 and height 480; a value without a space is ignored, and parts beyond two are
				// dropped.
				String[] sizes = newValue.split(" ");
				if (sizes.length >= 2) {
					windowWidget.setMinimumWidth(sizes[0]);
					windowWidget.setMinimumHeight(sizes[1]);
				}
			} else if ("maxSize".equals(qName) && inInitialWindow()) {
				String[] sizes = newValue.split(" ");
				if (sizes.length >= 2) {
					windowWidget.setMaximumWidth(sizes[0]);
					windowWidget.setMaximumHeight(sizes[1]);
				}
			} else if ("systemChrome".equals(qName) && inInitialWindow()) {
				windowWidget.setWindowChrome(newValue);
			} else if ("transparent".equals(qName) && inInitialWindow()) {
				windowWidget.setTransparent(newValue);
			} else if ("extension".equals(qName) && inFileType()) {
				fileTypeExtension = newValue;
			} else if ("contentType".equals(qName) && inFileType()) {
				fileTypeContentType = newValue;
			}
		}

		if ("application".equals(qName)) {
			this.inApplication--;
		}
		if ("initialWindow".equals(qName)) {
			this.inInitialWindow--;
		}
		if ("fileTypes".equals(qName)) {
			this.inFileTypes--;
		}
		if ("fileType".equals(qName)) {
			// Checked before the decrement so depth is still 1; an entry is added only with both
			// name and extension, and the buffered fields are cleared either way so they never
			// carry into the next fileType.
			if (inFileType()) {
				if (fileTypeName != null && fileTypeExtension != null) {
					fileWidget.addFileType(fileTypeName, fileTypeExtension, fileTypeContentType,
							fileTypeDescription, fileType16, fileType32, fileType48, fileType128);
				}
				fileTypeName = null;
				fileTypeExtension = null;
				fileTypeContentType = null;
				fileTypeDescription = null;
				fileType16 = null;
				fileType32 = null;
				fileType48 = null;
				fileType128 = null;
			}
			this.inFileType--;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	public void startDocument() throws SAXException {
		// Resetting here lets one handler be reused across parses, and clearing the widgets keeps
		// values absent from the new file from surviving.
		inFileTypes = 0;
		inFileType = 0;
		inApplication = 0;
		inInitialWindow = 0;

		appWidget.clear();
		windowWidget.clear();
		fileWidget.clear();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String,
	 * java.lang.String, org.xml.sax.Attributes)
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		currentField = new StringBuffer("");
		if ("application".equals(qName)) {
			inApplication++;
		}
		if ("initialWindow".equals(qName)) {
			inInitialWindow++;
		}
		if ("fileTypes".equals(qName)) {
			inFileTypes++;
		}
		if ("fileType".equals(qName)) {
			inFileType++;
		}
	}
}
