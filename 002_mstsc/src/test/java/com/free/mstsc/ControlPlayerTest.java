/*
 * Tests ControlPlayer over loopback: one test accepts its connection on a ServerSocket and drives
 * both the player window and the port side, and the other gives a port that nothing listens on, so
 * the connection is refused.
 */
package com.free.mstsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletStub;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

@SuppressWarnings("removal")
public class ControlPlayerTest {
	// 像插件那样交给applet host和cport
	private ControlPlayer load(int cport) {
		ControlPlayer applet = new ControlPlayer();
		applet.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(), new Class<?>[] {AppletStub.class},
				(stub, method, args) -> args[0].equals("cport") ? String.valueOf(cport) : "127.0.0.1"));
		return applet;
	}

	@Test(timeout = 20000)
	public void controlWindowFollowsThePortUntilItClosesTheConnection() throws Exception {
		// Port 0 lets the system choose a free port, and the backlog of 1 is enough for the single
		// connection.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			ControlPlayer applet = load(server.getLocalPort());
			// init runs on its own thread because it returns only after the connection ends; the
			// test joins it after closing the port.
			Thread init = new Thread(applet::init);
			init.start();
			Socket port = server.accept();
			port.getOutputStream().write("3/10\n".getBytes());
			// The test relies on applet.player already being set once the connection has been
			// accepted.
			MstscPlayer player = applet.player;
			// The component indices follow MstscPlayer's constructor: 0 is the button panel, 1 the
			// status label, and button 1 in the panel is pause.
			JLabel status = (JLabel) player.getContentPane().getComponent(1);
			// Polls because the label is updated by the thread that reads the socket.
			while (!status.getText().equals("3/10"))
				Thread.sleep(20);

			BufferedReader commands = new BufferedReader(new InputStreamReader(port.getInputStream()));
			((JButton) ((JPanel) player.getContentPane().getComponent(0)).getComponent(1)).doClick();
			assertEquals("pause", commands.readLine());
			// WINDOW_CLOSING goes through the window listener, which sends stop instead of closing
			// the window.
			player.dispatchEvent(new WindowEvent(player, WindowEvent.WINDOW_CLOSING));
			assertEquals("stop", commands.readLine());

			// Closing the server side ends the player's readLine with null, so init can finish;
			// the test then expects the window disposed and destroy to close the socket.
			port.close();
			init.join();
			assertFalse(player.isDisplayable());
			applet.destroy();
			assertTrue(player.xrdp_socket.isClosed());
		}
	}

	@Test(timeout = 20000)
	public void aRefusedConnectionIsShownAndEndsThePlayer() throws Exception {
		Future<String> message = Executors.newSingleThreadExecutor().submit(() -> {
			while (true) {
				Thread.sleep(100);
				for (Window window : Window.getWindows())
					if (window.isShowing() && window instanceof JDialog) {
						Thread.sleep(300);	// 等对话框进入模态循环后再关闭
						JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
						SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
						return String.valueOf(pane.getMessage());
					}
			}
		});
		int cport;
		// The port of a socket closed at once has no listener, so connecting to it is refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			cport = closed.getLocalPort();
		}
		ControlPlayer applet = load(cport);
		// Here init runs on the test thread; the background task closes the error box, and its
		// text is expected to contain refused.
		applet.init();
		assertFalse(applet.player.isDisplayable());
		assertTrue(message.get().contains("refused"));
	}
}
