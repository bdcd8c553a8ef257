/*
 * Each test saves the securecrt path in a config file, builds an applet through load, and runs
 * init and start on the test thread. It then compares what the launched program logged with the
 * expected argument list. Dialogs are modal and block that thread, so answer must be started
 * before the call that opens one. started consumes exactly one launch per call because it deletes
 * the log.
 */
package com.free;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.free.config.PathConfigFile;
import com.free.mstsc.ControlPlayer;
import com.free.securecrt.SecureCRTApplet;
import com.free.securecrt.SecureCRTMonitor;
import com.free.securecrt.SecureCRTPlayback;

// 001的applet: 像插件那样交给其<param>, 读stubs/securecrt的日志, 应答模态对话框
@SuppressWarnings("removal")
public class AppletsTest {
	/**
	 * Resolved against the working directory, so the tests must run from a module folder that sits
	 * beside stubs.
	 */
	private static final File STUB = new File("../stubs/securecrt").getAbsoluteFile();
	/**
	 * new File(null) throws NullPointerException, so the class cannot initialise unless STUB_LOG
	 * is set.
	 */
	private static final File LOG = new File(System.getenv("STUB_LOG"));

	// params: name, value, ...
	private static <T extends Applet> T load(T applet, String... params) {
		Map<String, String> map = new HashMap<>();
		// An odd count of params throws ArrayIndexOutOfBoundsException, and a repeated name keeps
		// its last value.
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
				new Class<?>[] {AppletStub.class}, (stub, method, args) -> map.get(args[0])));
		return applet;
	}

	// 等stubs/securecrt记下一次启动, 返回程序名之后的各行
	private static List<String> started() throws Exception {
		// Waits up to 200 × 50 ms, about 10 s, for the program to write anything; if the log still
		// does not exist, readAllLines throws.
		for (int i = 0; i < 200 && LOG.length() == 0; i++)
			Thread.sleep(50);
		List<String> lines = Files.readAllLines(LOG.toPath());
		// Deleting the log makes the next call wait for a fresh launch instead of rereading this
		// one.
		LOG.delete();
		// Drops the first line, the program name, so a log of [program, /T, /N] yields [/T, /N].
		return lines.subList(1, lines.size());
	}

	// 下一个对话框: 文件选择框选中chosen, 提示框按确定并返回其文字
	private static Future<Object> answer(File chosen) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			while (true) {
				Thread.sleep(100);
				for (Window window : Window.getWindows())
					if (window.isShowing() && window instanceof JDialog) {
						// The last wait gives the dialog time to enter its modal loop before it is
						// answered.
						Thread.sleep(300);	// 等对话框进入模态循环后再应答
						// The first content component is the JOptionPane of a message box or, for
						// a dialog from showOpenDialog, the JFileChooser itself; any other dialog
						// makes the cast fail and ends the future with that exception.
						Component c = ((JDialog) window).getContentPane().getComponent(0);
						if (c instanceof JOptionPane) {
							SwingUtilities.invokeAndWait(() -> ((JOptionPane) c).setValue(JOptionPane.OK_OPTION));
							return ((JOptionPane) c).getMessage();
						}
						((JFileChooser) c).setSelectedFile(chosen);
						// approveSelection closes the chooser with APPROVE_OPTION, so
						// JPathChooserDlg keeps the chosen file's path.
						SwingUtilities.invokeAndWait(((JFileChooser) c)::approveSelection);
						return chosen;
					}
			}
		});
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	// 已保存securecrt路径的配置文件
	private String config(String securecrt_path) throws IOException {
		// A fresh empty temporary file each time, so the config then holds only the securecrt
		// entry.
		String configfilepath = tmp.newFile().getPath();
		new PathConfigFile(configfilepath).setExecPath("securecrt", securecrt_path);
		return configfilepath;
	}

	private SecureCRTApplet login(String configfilepath, String protocol, String dport, String entrust_password) {
		// The password holds a quote and a space to check that it reaches the program as one
		// unchanged argument; the asserts expect username alice-web and sid 42 to give the login
		// alice--42.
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
		// With no protocol or dport and entrust_password 1, the test expects ssh2, port 22 and a
		// /password pair; with ssh1, 2222 and 0, it expects no password at all.
		login(configfilepath, null, null, "1");
		assertEquals(Arrays.asList("/T", "/N", "root@target", "/ssh2", "/l", "alice--42",
				"/password", "p\"w d", "/P", "22", "proxy"), started());
		login(configfilepath, "ssh1", "2222", "0");
		assertEquals(Arrays.asList("/T", "/N", "root@target", "/ssh1", "/l", "alice--42", "/P", "2222", "proxy"),
				started());
	}

	@Test
	public void telnetRunsAScriptThatIsDeletedOnLeaving() throws Exception {
		SecureCRTApplet applet = login(config(STUB.getPath()), "telnet", null, "0");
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
		// The rdp protocol is expected to raise a message box instead of a launch.
		login(config(STUB.getPath()), "rdp", null, "1");
		assertEquals("Unsupported protocol", message.get(10, SECONDS));

		// The file exists, so isPathValid accepts it, but it cannot be run; the failed start is
		// expected to reset the saved path to an empty string.
		String configfilepath = config(tmp.newFile("not-executable").getPath());
		message = answer(null);
		login(configfilepath, "ssh2", null, "0");
		assertEquals("It seems that this is not a securecrt.", message.get(10, SECONDS));
		assertEquals("", new PathConfigFile(configfilepath).getExecPath("securecrt"));

		// With the saved path now empty, the next login is expected to ask for the path and to
		// save the chosen program.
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
		// Both applets get the same parameters, yet the expected login names differ: mon2-42-7 for
		// the monitor and mon--42--7 for playback.
		assertEquals(Arrays.asList("/ssh2", "/l", "mon2-42-7", "/password", "pw", "/P", "2222", "gw"),
				watch(new SecureCRTMonitor()));
		assertEquals(Arrays.asList("/ssh2", "/l", "mon--42--7", "/password", "pw", "/P", "2222", "gw"),
				watch(new SecureCRTPlayback()));
	}

	@Test
	public void controlPlayerStartsTheRdpPlayerAndDeletesItsFileOnLeaving() throws Exception {
		// 播放器的固定程序名取自ControlPlayer的源码; target/rdp 在测试的PATH上(见pom)
		Matcher cmd = Pattern.compile("cmd = new String\\[\\] \\{\"(.*?)\"").matcher(
				new String(Files.readAllBytes(Paths.get("src/main/java/com/free/mstsc/ControlPlayer.java")), "UTF-8"));
		assertTrue(cmd.find());
		// The regex takes the first quoted string after cmd = new String[] {, and the replace
		// undoes the doubled backslash of Java source, so the source text tools\\rdp.exe becomes
		// tools\rdp.exe.
		Path player = Paths.get("target/rdp", cmd.group(1).replace("\\\\", "\\"));
		// Removing the player first makes the next init fail, with a message that must name the
		// file.
		Files.deleteIfExists(player);

		ControlPlayer applet = load(new ControlPlayer(), "host", "my host", "username", "a b");
		Future<Object> message = answer(null);
		applet.init();
		assertTrue(message.get(10, SECONDS).toString().contains(player.getFileName().toString()));

		Files.createDirectories(player.getParent());
		// A symbolic link to the securecrt stub lets the second init start something that logs its
		// arguments.
		Files.createSymbolicLink(player, STUB.toPath());
		applet.init();
		assertEquals(Arrays.asList("-s", "my host", "-n", "a b"), started());

		// RDP_FILE_PATH is private and static, so it is read through reflection; creating that
		// file makes its removal by destroy visible.
		Field rdp_path = ControlPlayer.class.getDeclaredField("RDP_FILE_PATH");
		rdp_path.setAccessible(true);
		File rdp = new File((String) rdp_path.get(null));
		assertTrue(rdp.createNewFile());
		applet.destroy();
		assertFalse(rdp.exists());
	}
}
