package com.free.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathConfigFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void withoutConfigFilePathThePathIsSavedInTheHomeForTheNextStart() throws Exception {
		String home = System.getProperty("user.home");
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			assertNull(new PathConfigFile("").getExecPath("securecrt"));
			new PathConfigFile("").setExecPath("securecrt", "C:\\Program Files\\crt=1.exe");
			assertEquals("C:\\Program Files\\crt=1.exe", new PathConfigFile("").getExecPath("securecrt"));
			assertEquals(1, tmp.getRoot().list().length);
		} finally {
			System.setProperty("user.home", home);
		}
	}

	@Test
	public void onlyAnExistingFileIsAValidPath() throws Exception {
		assertTrue(PathConfigFile.isPathValid(tmp.newFile().getPath()));
		assertFalse(PathConfigFile.isPathValid(new File(tmp.getRoot(), "missing").getPath()));
		assertFalse(PathConfigFile.isPathValid(tmp.getRoot().getPath()));
	}
}
