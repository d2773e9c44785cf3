/*
 * Checks DescriptorWriter in two ways. createDescriptor merges a model into a parsed descriptor
 * and writes it to a stream, which is parsed again and queried with XPath. createInitialDescriptor
 * writes a file into a project folder on disk, overwrites it on a second call, and returns false
 * when the folder does not exist. The parse and at helpers turn XML into a DOM and evaluate an
 * XPath expression on it as a string.
 */
package com.talralin.ide.professional.air;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import com.talralin.host.Workspace;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

class DescriptorWriterTest
{
	@TempDir
	File dir;

	static Document parse(InputSource in) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
	}

	static String at(Document document, String xpath) throws Exception
	{
		// Evaluating to a string gives "" when nothing matches, and gives count() results as text
		// such as "1".
		return XPathFactory.newInstance().newXPath().evaluate(xpath, document);
	}

	@Test
	void writesModelIntoDescriptor() throws Exception
	{
		DescriptorModel model = new DescriptorModel();
		model.setName("App");
		model.setContent("main.html");
		model.setMinimumWidth("320");
		model.setMinimumHeight("240");
		model.setIcon16("icons/app16.png");
		FileTypeModel type = new FileTypeModel();
		type.setName("Doc");
		// Padded values and the blank 32 icon below exercise trimming and the dropping of blank
		// icon sizes.
		type.setExtension(" doc ");
		type.setContentType("application/x-doc");
		type.setDescription("A doc");
		type.setIcon16(" icons/doc16.png ");
		type.setIcon32(" ");
		model.setFiletypes(List.of(type));
		// The old descriptor has its own name, both icon sizes and a file type, so the output
		// shows what is replaced and what is kept.
		Document document = parse(new InputSource(new StringReader("<application><name>Old</name><icon>"
				+ "<image16x16>old.png</image16x16><image32x32>keep.png</image32x32></icon>"
				+ "<fileTypes><fileType><name>Gone</name></fileType></fileTypes></application>")));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new DescriptorWriter().createDescriptor(document, model, out);

		// The output is decoded as UTF-8 and parsed again, so every assertion below also needs
		// well-formed XML.
		Document written = parse(new InputSource(new StringReader(out.toString("UTF-8"))));
		// a blank filename falls back to the content, in the model too
		assertEquals("main.html", model.getFilename());
		assertEquals("main.html", at(written, "/application/filename"));
		assertEquals("App", at(written, "/application/name"));
		assertEquals("main.html", at(written, "/application/initialWindow/content"));
		assertEquals("320 240", at(written, "/application/initialWindow/minSize"));
		// Visible is never set on the model, yet it is written as true.
		assertEquals("true", at(written, "/application/initialWindow/visible"));
		// file types are replaced, trimmed, and blank icon sizes left out
		assertEquals("1", at(written, "count(//fileType)"));
		assertEquals("doc", at(written, "//fileType/extension"));
		assertEquals("icons/doc16.png", at(written, "//fileType/icon/image16x16"));
		assertEquals("1", at(written, "count(//fileType/icon/*)"));
		// the application icon block: a set size is replaced, a blank one keeps what was there
		assertEquals("icons/app16.png", at(written, "/application/icon/image16x16"));
		assertEquals("keep.png", at(written, "/application/icon/image32x32"));
	}

	@Test
	void createsInitialDescriptorThenOverwritesItAndReportsAFailedWrite() throws Exception
	{
		IProject project = Workspace.project(dir);
		File file = new File(dir, "application.xml");
		DescriptorModel model = new DescriptorModel();
		model.setId("first");
		DescriptorWriter writer = new DescriptorWriter();

		// Creates application.xml directly in the project folder.
		assertTrue(writer.createInitialDescriptor(project, "application.xml", model));
		assertEquals("first", at(parse(new InputSource(file.toURI().toString())), "/application/id"));

		model.setId("second");
		// A second call with the same name overwrites the file instead of failing.
		assertTrue(writer.createInitialDescriptor(project, "application.xml", model));
		assertEquals("second", at(parse(new InputSource(file.toURI().toString())), "/application/id"));
		// no such folder: nothing is written, and the caller is told
		assertFalse(writer.createInitialDescriptor(project, "missing/application.xml", model));
	}
}
