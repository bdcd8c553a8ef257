package com.free;

import java.applet.Applet;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// 测试用: 像插件那样交给applet <param>, 读stubs/securecrt的日志, 应答模态对话框
@SuppressWarnings("removal")
public class TestHost {
	public static final File STUB = new File("../stubs/securecrt").getAbsoluteFile();
	private static final File LOG = new File(System.getenv("STUB_LOG"));

	// params: name, value, ...
	public static <T extends Applet> T load(T applet, String... params) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < params.length; i += 2)
			map.put(params[i], params[i + 1]);
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
				new Class<?>[] {AppletStub.class}, (stub, method, args) -> map.get(args[0])));
		return applet;
	}

	// 等stubs/securecrt记下一次启动, 返回程序名之后的各行
	public static List<String> started() throws Exception {
		for (int i = 0; i < 200 && LOG.length() == 0; i++)
			Thread.sleep(50);
		List<String> lines = Files.readAllLines(LOG.toPath());
		LOG.delete();
		return lines.subList(1, lines.size());
	}

	// 下一个对话框: 文件选择框选中chosen, 提示框按确定并返回其文字
	public static Future<Object> answer(File chosen) {
		return Executors.newSingleThreadExecutor().submit(() -> {
			while (true) {
				Thread.sleep(100);
				for (Window window : Window.getWindows())
					if (window.isShowing() && window instanceof JDialog) {
						Thread.sleep(300);	// 等对话框进入模态循环后再应答
						Component c = ((JDialog) window).getContentPane().getComponent(0);
						if (c instanceof JOptionPane) {
							SwingUtilities.invokeAndWait(() -> ((JOptionPane) c).setValue(JOptionPane.OK_OPTION));
							return ((JOptionPane) c).getMessage();
						}
						((JFileChooser) c).setSelectedFile(chosen);
						SwingUtilities.invokeAndWait(((JFileChooser) c)::approveSelection);
						return chosen;
					}
			}
		});
	}
}
