/*
 * Applet that, on init, reads the host and username page parameters and starts an external RDP
 * player executable with them. On destroy it deletes a fixed RDP config file and closes the
 * attached player's socket.
 */
package com.free.mstsc;

import java.io.File;
import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * 监控mstsc或者以其为基础开发的工具的applet
 */

public class ControlPlayer extends JApplet {	
	private static final long serialVersionUID = 3841810926676850010L;

	private final static String RDP_FILE_PATH = "C:\\freesvr\\player.rdp";
	private String port;
	private String username;
	private String desktopWidth;
	private String desktopHeight;
	private String host;
	
	private String xrdp_control_port;
	public MstscPlayer player = null;
	public int sig = 0;
	private boolean dispFrame = true;
	
	@Override
	public void init()
	{
		xrdp_control_port = getParameter("cport");		
		host = getParameter("host");
	  	port = getParameter("port");
		username = getParameter("username");
		
		// 参数单独传递, 避免host/username中的空格被拆分成额外参数
		String[] cmd = new String[] {"c:\\freesvr\\freesvr-rdpplayer.exe", "-s", String.valueOf(host),
				"-n", String.valueOf(username)};
		
		try {
			// String.valueOf turns a missing parameter into the text "null", so the player still
			// gets an argument; a launch failure is only shown in a dialog.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
	}
	
	// 自动删除RDP临时配置文件
	@SuppressWarnings("deprecation")
	@Override
	public void destroy() {
		File f = new File(RDP_FILE_PATH);
		if (f.exists())
			f.delete();
		try {
			// The socket is closed only when a player has been attached; a close error is just
			// printed.
			if (player != null)
				player.xrdp_socket.close();
		} catch (IOException e) {
			System.out.println("网络意外中断");
		}
	}
}
