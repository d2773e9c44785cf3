/*
 * Checks WarHelper.create. Web content goes at the archive root and compiled classes under
 * WEB-INF/classes, with sources left out. A missing web content folder raises
 * FileNotFoundException.
 */
package com.talralin.ide.server.javacloud.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WarHelperTest
{
	@TempDir
	Path dir;

	@Test
	void webContentAtRootAndClassesUnderWebInf() throws Exception
	{
		Path project = dir.resolve("project");
		write(project.resolve("WebContent/index.html"), "<html/>");
		write(project.resolve("WebContent/WEB-INF/web.xml"), "<web-app/>");
		write(project.resolve("build/classes/demo/Hello.class"), "class");
		write(project.resolve("src/demo/Hello.java"), "source");
		File war = dir.resolve("ROOT.war").toFile();

		new WarHelper("WebContent", "build/classes", "public").create(war, project.toFile());

		try (JarFile jar = new JarFile(war))
		{
			List<String> names = Collections.list(jar.entries()).stream().map(e -> e.getName()).sorted()
					.collect(Collectors.toList());
			// WEB-INF/ appears once, though both the web content's WEB-INF folder and the classes
			// step add it. The names set skips the second entry, and JarOutputStream would reject
			// a duplicate. The manifest entry comes from the Manifest given to the stream.
			assertEquals(List.of("META-INF/MANIFEST.MF", "WEB-INF/", "WEB-INF/classes/",
					"WEB-INF/classes/demo/", "WEB-INF/classes/demo/Hello.class", "WEB-INF/web.xml", "index.html"), names);
			assertEquals("<html/>", new String(jar.getInputStream(jar.getEntry("index.html")).readAllBytes()));
		}
	}

	@Test
	void missingWebContentIsRefused()
	{
		// dir has no WebContent folder. The check runs before the output stream is opened, so the
		// exception comes before any archive file is created.
		assertThrows(FileNotFoundException.class, () -> new WarHelper("WebContent", "build/classes", "public")
				.create(dir.resolve("ROOT.war").toFile(), dir.toFile()));
	}

	private static void write(Path file, String text) throws Exception
	{
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}
}
