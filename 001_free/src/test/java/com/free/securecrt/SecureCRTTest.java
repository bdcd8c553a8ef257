package com.free.securecrt;

import static com.free.TestHost.STUB;
import static com.free.TestHost.answer;
import static com.free.TestHost.load;
import static com.free.TestHost.started;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.free.config.PathConfigFile;

public class SecureCRTTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 已保存securecrt路径的配置文件
	private String config(String securecrt_path) throws IOException {
		String configfilepath = tmp.newFile().getPath();
		new PathConfigFile(configfilepath).setExecPath("securecrt", securecrt_path);
		return configfilepath;
	}

	private SecureCRTApplet login(String configfilepath, String protocol, String dport, String entrust_password) {
		SecureCRTApplet applet = load(new SecureCRTApplet(), "configfilepath", configfilepath, "protocol", protocol,
				"dport", dport, "entrust_password", entrust_password, "username", "alice-web", "sid", "42",
				"password", "p\"w d", "proxy_addr", "proxy", "target_username", "root", "target_ip", "target");
		applet.init();
		applet.start();
		return applet;
	}

	@Test
	public void sshLoginsGoThroughTheProxy() throws Exception {
		String configfilepath = config(STUB.getPath());
		login(configfilepath, null, null, "1");
		assertEquals(Arrays.asList("/T", "/N", "root@target", "/ssh2", "/l", "alice--42",
				"/password", "p\"w d", "/P", "22", "proxy"), started());
		login(configfilepath, "ssh1", "2222", "0");
		assertEquals(Arrays.asList("/T", "/N", "root@target", "/ssh1", "/l", "alice--42", "/P", "2222", "proxy"),
				started());
	}

	@Test
	public void telnetRunsAScriptThatIsDeletedOnLeaving() throws Exception {
		SecureCRTApplet applet = login(config(STUB.getPath()), "telnet", null, "1");
		List<String> log = started();
		File script = new File(System.getProperty("java.io.tmpdir"), "telnet.vbs");
		assertEquals(Arrays.asList("/script", script.getPath()), log.subList(0, 2));
		assertTrue(log.containsAll(Arrays.asList("crt.session.Connect \"/TELNET proxy 23\"",
				"crt.screen.WaitForString \"login:\",8", "crt.screen.send \"alice--42\"", "crt.screen.send \"p\"\"w d\"")));
		applet.destroy();
		assertFalse(script.exists());
	}

	@Test
	public void errorsAreShownAndAFailedStartAsksForThePathAgain() throws Exception {
		Future<Object> message = answer(null);
		login(config(STUB.getPath()), "rdp", null, "1");
		assertEquals("Unsupported protocol", message.get(10, SECONDS));

		String configfilepath = config(tmp.newFile("not-executable").getPath());
		message = answer(null);
		login(configfilepath, "ssh2", null, "0");
		assertEquals("It seems that this is not a securecrt.", message.get(10, SECONDS));
		assertEquals("", new PathConfigFile(configfilepath).getExecPath("securecrt"));

		Future<Object> chosen = answer(STUB);
		login(configfilepath, "ssh2", null, "0");
		chosen.get(10, SECONDS);
		assertEquals(Arrays.asList("/T", "/N", "root@target", "/ssh2", "/l", "alice--42", "/P", "22", "proxy"), started());
		assertEquals(STUB.getPath(), new PathConfigFile(configfilepath).getExecPath("securecrt"));
	}

	private List<String> watch(Applet applet) throws Exception {
		load(applet, "configfilepath", config(STUB.getPath()), "host", "gw", "monitorport", "2222",
				"monitoruser", "mon", "monitorpassword", "pw", "sid", "42", "cid", "7");
		applet.init();
		applet.start();
		return started();
	}

	@Test
	public void monitorAndPlaybackLogInToTheSession() throws Exception {
		assertEquals(Arrays.asList("/ssh2", "/l", "mon2-42-7", "/password", "pw", "/P", "2222", "gw"),
				watch(new SecureCRTMonitor()));
		assertEquals(Arrays.asList("/ssh2", "/l", "mon--42--7", "/password", "pw", "/P", "2222", "gw"),
				watch(new SecureCRTPlayback()));
	}
}
