// 代替浏览器的Java插件: 创建applet, 把 name=value 作为其<param>, 在主线程上调用 init, start,
// 并在窗口中显示; 关闭窗口或结束进程(Ctrl-C, kill)时调用 stop, destroy.
// java -cp <classes> stubs/AppletHost.java <applet class> [name=value ...]
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JApplet;
import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost {
	public static void main(String[] args) throws Exception {
		Map<String, String> params = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split("=", 2);
			params.put(pair[0], pair[1]);
		}
		JApplet applet = (JApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		applet.setStub(new AppletStub() {
			public boolean isActive() { return true; }
			// These give null here, whereas a browser's Java plugin supplies the page and code
			// base URLs and an applet context.
			public URL getDocumentBase() { return null; }
			public URL getCodeBase() { return null; }
			public String getParameter(String name) { return params.get(name); }
			public AppletContext getAppletContext() { return null; }
			public void appletResize(int width, int height) {}
		});
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			applet.stop();
			applet.destroy();
		}));
		JFrame frame = new JFrame(args[0]);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(applet);
		frame.setSize(400, 200);
		frame.setVisible(true);
		applet.init();
		applet.start();
	}
}
