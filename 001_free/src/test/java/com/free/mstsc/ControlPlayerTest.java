package com.free.mstsc;

import static com.free.TestHost.STUB;
import static com.free.TestHost.answer;
import static com.free.TestHost.load;
import static com.free.TestHost.started;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class ControlPlayerTest {
	@Test
	public void startsThePlayerWithWholeArgumentsAndDeletesTheRdpFileOnLeaving() throws Exception {
		// 播放器的固定程序名取自ControlPlayer的源码; target/rdp 在测试的PATH上(见pom)
		Matcher cmd = Pattern.compile("cmd = new String\\[\\] \\{\"(.*?)\"").matcher(
				new String(Files.readAllBytes(Paths.get("src/main/java/com/free/mstsc/ControlPlayer.java")), "UTF-8"));
		assertTrue(cmd.find());
		Path player = Paths.get("target/rdp", cmd.group(1).replace("\\\\", "\\"));
		Files.deleteIfExists(player);

		ControlPlayer applet = load(new ControlPlayer(), "host", "my host", "username", "a b");
		Future<Object> message = answer(null);
		applet.init();
		assertTrue(message.get(10, SECONDS).toString().contains(player.getFileName().toString()));

		Files.createDirectories(player.getParent());
		Files.createSymbolicLink(player, STUB.toPath());
		applet.init();
		assertEquals(Arrays.asList("-s", "my host", "-n", "a b"), started());

		Field rdp_path = ControlPlayer.class.getDeclaredField("RDP_FILE_PATH");
		rdp_path.setAccessible(true);
		File rdp = new File((String) rdp_path.get(null));
		assertTrue(rdp.createNewFile());
		applet.destroy();
		assertFalse(rdp.exists());
	}
}
