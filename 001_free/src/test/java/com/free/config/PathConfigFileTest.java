/*
 * Points user.home at a temporary folder so that PathConfigFile("") creates its default file
 * there, then checks that a value containing backslashes, spaces and = round-trips through
 * separate instances.
 */
package com.free.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PathConfigFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void withoutConfigFilePathThePathIsSavedInTheHomeForTheNextStart() throws Exception {
		String home = System.getProperty("user.home");
		// The constructor reads user.home, so the override must come before each new instance;
		// finally restores it for other tests.
		System.setProperty("user.home", tmp.getRoot().getPath());
		try {
			assertNull(new PathConfigFile("").getExecPath("securecrt"));
			new PathConfigFile("").setExecPath("securecrt", "C:\\Program Files\\crt=1.exe");
			assertEquals("C:\\Program Files\\crt=1.exe", new PathConfigFile("").getExecPath("securecrt"));
			// Only the default file was created, which makes it the one existing file for the last
			// isPathValid check.
			assertEquals(1, tmp.getRoot().list().length);
			// 只有已存在的文件才是有效路径
			assertFalse(PathConfigFile.isPathValid("C:\\Program Files\\crt=1.exe"));
			assertFalse(PathConfigFile.isPathValid(tmp.getRoot().getPath()));
			assertTrue(PathConfigFile.isPathValid(tmp.getRoot().listFiles()[0].getPath()));
		} finally {
			System.setProperty("user.home", home);
		}
	}
}
