/*
 * Builds an application descriptor XML document from a DescriptorModel and writes it into an
 * Eclipse project. createInitialDescriptor parses a template bundled as a classpath resource and
 * hands the DOM to createDescriptor. createDescriptor finds or creates each expected element under
 * the application root, replaces its text with a model value, rebuilds the fileTypes list, fills
 * the application icon images and serializes the result with indentation to the given stream.
 * getSingletonChildElement, clearChildrenTextNodes and clearChildren are the DOM helpers it relies
 * on, and one DocumentBuilder made in the constructor is reused for every parse.
 */
package com.talralin.ide.professional.air;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DescriptorWriter {

	/**
	 * Default JAXP factory, used only in the constructor to obtain the builder; it is not
	 * configured, so parsing is not namespace aware.
	 */
	private DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	/**
	 * Shared parser for the template, reused on every createInitialDescriptor call.
	 */
	private DocumentBuilder builder;

	public DescriptorWriter() {
		try {
			// If this fails, builder stays null and createInitialDescriptor returns false without
			// doing anything.
			this.builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			// Skip for now
		}
	}

	/**
	 * createInitialDescriptor
	 * 
	 * @param applicationFileName
	 * @param model
	 * @return true when the descriptor was written, false when it could not be
	 */
	public boolean createInitialDescriptor(IProject project, String applicationFileName,
			DescriptorModel model) {
		// Without a parser the template cannot be read, so failure is reported before the project
		// is touched.
		if (builder == null)
			return false;

		try {
			Document document;
			// The template is parsed afresh on each call, so the edits createDescriptor makes
			// never carry into later calls; try-with-resources closes the classpath stream once
			// parsing ends.
			try (InputStream inputStream = getClass().getResourceAsStream(
					"/com/talralin/ide/framework/apollo/resources/application.xml")) {
				document = builder.parse(inputStream);
			}
			// applicationFileName is resolved relative to the project root.
			IFile projectFile = project.getFile(applicationFileName);
			if (!projectFile.exists()) {
				// A new file goes through the workspace API: the descriptor is first serialized
				// into memory, then passed to IFile.create with FORCE set and no progress monitor.
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				createDescriptor(document, model, stream);
				projectFile.create(new ByteArrayInputStream(stream.toByteArray()), IFile.FORCE,
						null);
				stream.close();
			} else {
				// An existing file is overwritten directly on disk through its local filesystem
				// location rather than through the workspace resource API.
				File file = projectFile.getLocation().toFile();
				FileOutputStream stream = new FileOutputStream(file);
				createDescriptor(document, model, stream);
				stream.close();
			}
			// Reached even when createDescriptor met a transformer error, because that method does
			// not rethrow it.
			return true;
		} catch (SAXException e) {
		} catch (IOException e) {
		} catch (CoreException e) {
		}
		// Parse, I/O and workspace failures all end here as false, with no detail kept.
		return false;
	}

	/*
	 * removes all child text nodes from an element, should be used carefully
	 */
	private void clearChildrenTextNodes(Element parentElement) {
		// Only direct children of type TEXT_NODE are candidates; child elements, comments and
		// CDATA sections stay, so a leaf element's old value can be dropped before new text is
		// appended.
		NodeList chList = parentElement.getChildNodes();

		for (int pi = 0; pi < chList.getLength(); pi++) {
			if (chList.item(pi).getNodeType() == Node.TEXT_NODE) {
				parentElement.removeChild(chList.item(pi));
			}
		}
	}

	/**
	 * Removes direct children whose node name equals childElementName; used to drop the old
	 * fileType entries before the list is rebuilt from the model.
	 */
	private void clearChildren(Element parentElement, String childElementName) {
		NodeList chList = parentElement.getChildNodes();

		// walk backwards, the list is live and shrinks on removal
		for (int pi = chList.getLength() - 1; pi >= 0; pi--) {
			if (chList.item(pi).getNodeName().equals(childElementName)) {
				parentElement.removeChild(chList.item(pi));
			}
		}
	}

	/**
	 * Returns the first direct child named name, appending a new one when none exists, or null
	 * when parentElement is null or has no owner document. getElementsByTagName searches all
	 * descendants, hence the parent check: if application's only name element sits inside
	 * fileTypes/fileType, that one is skipped and a new direct name child is appended at the end.
	 */
	private Element getSingletonChildElement(String name, Element parentElement) {
		Element e = null;
		if (parentElement == null || parentElement.getOwnerDocument() == null) {
			return e;
		}

		NodeList list = parentElement.getElementsByTagName(name);
		for (int ii = 0; ii < list.getLength(); ii++) {
			if (list.item(ii).getParentNode() == parentElement) {
				e = (Element) list.item(ii);
				break;
			}
		}

		if (e == null) {
			e = parentElement.getOwnerDocument().createElement(name);
			parentElement.appendChild(e);
		}

		return e;
	}

	/**
	 * createDescriptor
	 * 
	 * @param document
	 * @param model
	 * @param stream
	 */
	public void createDescriptor(Document document, DescriptorModel model, OutputStream stream) {
		// Mutates document in place and writes it to stream without closing it; model values go in
		// as text nodes, so the serializer escapes characters such as < and &.
		try {
			Element application = null;
			Element id = null;
			Element version = null;
			Element filename = null;
			Element name = null;
			Element description = null;
			Element copyright = null;
			Element initialWindow = null;
			Element transparent = null;
			Element systemChrome = null;
			Element visible = null;
			Element content = null;
			Element width = null;
			Element height = null;
			Element x = null;
			Element y = null;
			Element maximizable = null;
			Element minimizable = null;
			Element resizable = null;
			Element maxSize = null;
			Element minSize = null;
			Element fileTypes = null;

			// Only a single application element sitting directly under the document is reused; any
			// other count leads to a new root element being appended.
			NodeList list = document.getElementsByTagName("application");

			// Add the root node if it isn't there.
			if (list.getLength() == 1 && list.item(0).getParentNode() instanceof Document) {
				application = (Element) list.item(0);
			} else {
				application = document.createElement("application");
				document.appendChild(application);
			}
			// The namespace is set as a plain attribute, so it shows up in the serialized text but
			// does not give the DOM elements a namespace.
			application.setAttribute("xmlns", "http://ns.adobe.com/air/application/1.5");

			// ID
			id = getSingletonChildElement("id", application);
			// Each leaf below follows the same steps: locate or create the element, drop its old
			// text, append the model value.
			clearChildrenTextNodes(id);
			id.appendChild(document.createTextNode(model.getId()));

			// Version
			version = getSingletonChildElement("version", application);
			clearChildrenTextNodes(version);
			version.appendChild(document.createTextNode(model.getVersion()));

			// Filename
			filename = getSingletonChildElement("filename", application);
			clearChildrenTextNodes(filename);
			// A blank filename falls back to the content value and the model itself is updated;
			// e.g. filename "  " with content "Main.swf" writes Main.swf and later getFilename
			// calls return it.
			if (model.getFilename().trim().length() == 0) {
				model.setFilename(model.getContent());
			}
			filename.appendChild(document.createTextNode(model.getFilename()));

			// Name
			name = getSingletonChildElement("name", application);
			clearChildrenTextNodes(name);
			name.appendChild(document.createTextNode(model.getName()));

			// Description
			description = getSingletonChildElement("description", application);
			clearChildrenTextNodes(description);
			description.appendChild(document.createTextNode(model.getDescription()));

			// Copyright
			copyright = getSingletonChildElement("copyright", application);
			clearChildrenTextNodes(copyright);
			copyright.appendChild(document.createTextNode(model.getCopyright()));

			// InitialWindow
			initialWindow = getSingletonChildElement("initialWindow", application);

			// SystemChrome
			systemChrome = getSingletonChildElement("systemChrome", initialWindow);
			// The window settings from here on are children of initialWindow, not of application;
			// initialWindow itself receives no text.
			clearChildrenTextNodes(systemChrome);
			systemChrome.appendChild(document.createTextNode(model.getSystemChrome()));

			// Transparent
			transparent = getSingletonChildElement("transparent", initialWindow);
			clearChildrenTextNodes(transparent);
			transparent.appendChild(document.createTextNode(model.getTransparent()));

			// Visible
			visible = getSingletonChildElement("visible", initialWindow);
			clearChildrenTextNodes(visible);
			// Visibility ignores the model and is always written as true.
			visible.appendChild(document.createTextNode("true"));

			// Content
			content = getSingletonChildElement("content", initialWindow);
			clearChildrenTextNodes(content);
			content.appendChild(document.createTextNode(model.getContent()));

			// Width
			width = getSingletonChildElement("width", initialWindow);
			clearChildrenTextNodes(width);
			width.appendChild(document.createTextNode(model.getWidth()));

			// Height
			height = getSingletonChildElement("height", initialWindow);
			clearChildrenTextNodes(height);
			height.appendChild(document.createTextNode(model.getHeight()));

			// X
			x = getSingletonChildElement("x", initialWindow);
			clearChildrenTextNodes(x);
			x.appendChild(document.createTextNode(model.getXPosition()));

			// Y
			y = getSingletonChildElement("y", initialWindow);
			clearChildrenTextNodes(y);
			y.appendChild(document.createTextNode(model.getYPosition()));

			// Maximizable
			maximizable = getSingletonChildElement("maximizable", initialWindow);
			clearChildrenTextNodes(maximizable);
			maximizable.appendChild(document.createTextNode(model.getMaximizable()));

			// Minimizable
			minimizable = getSingletonChildElement("minimizable", initialWindow);
			clearChildrenTextNodes(minimizable);
			minimizable.appendChild(document.createTextNode(model.getMinimizable()));

			// Resizable
			resizable = getSingletonChildElement("resizable", initialWindow);
			clearChildrenTextNodes(resizable);
			resizable.appendChild(document.createTextNode(model.getResizable()));

			// MaxSize
			maxSize = getSingletonChildElement("maxSize", initialWindow);
			clearChildrenTextNodes(maxSize);
			// Size pairs are written as width, one space, height; e.g. 1024 and 768 give "1024
			// 768", the form SaxToWidgetHandler splits back apart on a single space.
			maxSize.appendChild(document.createTextNode(model.getMaximumWidth() + " "
					+ model.getMaximumHeight()));

			// MinSize
			minSize = getSingletonChildElement("minSize", initialWindow);
			clearChildrenTextNodes(minSize);
			minSize.appendChild(document.createTextNode(model.getMinimumWidth() + " "
					+ model.getMinimumHeight()));

			// File types
			fileTypes = getSingletonChildElement("fileTypes", application);
			clearChildrenTextNodes(fileTypes);
			// Old fileType entries are removed and rebuilt from the model list; a null list leaves
			// an empty fileTypes element in place.
			clearChildren(fileTypes, "fileType");
			List<FileTypeModel> ftList = model.getFiletypes();
			if (ftList != null) {
				for (FileTypeModel ftm : ftList) {
					Element newFiletype = document.createElement("fileType");
					fileTypes.appendChild(newFiletype);

					Element ftName = document.createElement("name");
					// Name and extension are trimmed without a null check, while contentType and
					// description map null to an empty string.
					ftName.appendChild(document.createTextNode(ftm.getName().trim()));
					newFiletype.appendChild(ftName);

					Element extension = document.createElement("extension");
					extension.appendChild(document.createTextNode(ftm.getExtension().trim()));
					newFiletype.appendChild(extension);

					Element contentType = document.createElement("contentType");
					contentType.appendChild(document.createTextNode((ftm.getContentType() == null) ? ""
							: ftm.getContentType().trim()));
					newFiletype.appendChild(contentType);

					Element ftDescription = document.createElement("description");
					ftDescription.appendChild(document.createTextNode((ftm.getDescription() == null) ? ""
							: ftm.getDescription().trim()));
					newFiletype.appendChild(ftDescription);

					// The icon element is always added; when none of the four image paths below is
					// set it stays empty.
					Element icon = document.createElement("icon");
					newFiletype.appendChild(icon);

					if (ftm.getIcon16() != null && !ftm.getIcon16().trim().equals("")) {
						Element icon16 = document.createElement("image16x16");
						icon16.appendChild(document.createTextNode(ftm.getIcon16().trim()));
						icon.appendChild(icon16);
					}
					if (ftm.getIcon32() != null && !ftm.getIcon32().trim().equals("")) {
						Element icon32 = document.createElement("image32x32");
						icon32.appendChild(document.createTextNode(ftm.getIcon32().trim()));
						icon.appendChild(icon32);
					}
					if (ftm.getIcon48() != null && !ftm.getIcon48().trim().equals("")) {
						Element icon48 = document.createElement("image48x48");
						icon48.appendChild(document.createTextNode(ftm.getIcon48().trim()));
						icon.appendChild(icon48);
					}
					if (ftm.getIcon128() != null && !ftm.getIcon128().trim().equals("")) {
						Element icon128 = document.createElement("image128x128");
						icon128.appendChild(document.createTextNode(ftm.getIcon128().trim()));
						icon.appendChild(icon128);
					}
				}
			}

			// Icon
			list = application.getElementsByTagName("icon");
			for (int i = 0; i < list.getLength(); i++) {
				Element icon = (Element) list.item(i);
				if (icon.getParentNode() != application)
					continue;

				// A blank model path leaves any existing image element untouched; otherwise an
				// image16x16 is reused when exactly one exists and appended when not, and its text
				// is replaced.
				if (model.getIcon16().trim().length() > 0) {
					list = icon.getElementsByTagName("image16x16");
					Element image16 = null;
					if (list.getLength() == 1) {
						image16 = (Element) list.item(0);
					} else {
						image16 = document.createElement("image16x16");
						icon.appendChild(image16);
					}
					clearChildrenTextNodes(image16);
					image16.appendChild(document.createTextNode(model.getIcon16()));
				}

				if (model.getIcon32().trim().length() > 0) {
					list = icon.getElementsByTagName("image32x32");
					Element image32 = null;
					if (list.getLength() == 1) {
						image32 = (Element) list.item(0);
					} else {
						image32 = document.createElement("image32x32");
						icon.appendChild(image32);
					}
					clearChildrenTextNodes(image32);
					image32.appendChild(document.createTextNode(model.getIcon32()));
				}

				if (model.getIcon48().trim().length() > 0) {
					list = icon.getElementsByTagName("image48x48");
					Element image48 = null;
					if (list.getLength() == 1) {
						image48 = (Element) list.item(0);
					} else {
						image48 = document.createElement("image48x48");
						icon.appendChild(image48);
					}
					clearChildrenTextNodes(image48);
					image48.appendChild(document.createTextNode(model.getIcon48()));
				}

				if (model.getIcon128().trim().length() > 0) {
					list = icon.getElementsByTagName("image128x128");
					Element image128 = null;
					if (list.getLength() == 1) {
						image128 = (Element) list.item(0);
					} else {
						image128 = document.createElement("image128x128");
						icon.appendChild(image128);
					}
					clearChildrenTextNodes(image128);
					image128.appendChild(document.createTextNode(model.getIcon128()));
				}
				// The loop ends after the first direct icon child, so the reassigned list is never
				// indexed by i again.
				break;
			}

			TransformerFactory tFactory = TransformerFactory.newInstance();
			Transformer transformer = tFactory.newTransformer();
			// INDENT only asks for line breaks and indentation; the indent width is left to the
			// transformer implementation.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			DOMSource source = new DOMSource(document);
			StreamResult result = new StreamResult(stream);
			// Transformer errors are caught without rethrowing, so the caller gets no signal if
			// the stream ends up empty or partial.
			transformer.transform(source, result);
		} catch (TransformerException e) {
		}
	}
}
