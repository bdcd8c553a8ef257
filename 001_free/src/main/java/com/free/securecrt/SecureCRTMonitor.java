/*
 * Applet that opens a monitoring SSH2 session in SecureCRT. init resolves the executable path from
 * a config file, showing a path chooser when it is missing or invalid, and reads the monitor
 * account parameters. start builds a tagged login name and launches SecureCRT with password, port
 * and host, clearing the stored path if the launch fails.
 */
package com.free.securecrt;

import com.free.config.PathConfigFile;
import com.free.dialog.JPathChooserDlg;

import java.io.File;
import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * 1 通过secureCRT监控目标系统
 * 2 securecrt.exe 路径不存在时,弹出对话框用于选择正确路径
 *
 */

public class SecureCRTMonitor extends JApplet {
	private static final long serialVersionUID = -4026299746535464650L;
	private String configfilepath;
	private String securecrt_path;
	private String host;
	private String port;
	private String username;
	private String password;
	private String sid;
	private String cid;
	PathConfigFile pcf;

	public void init() {
		configfilepath = getParameter("configfilepath")==null? "" : getParameter("configfilepath");

		// 初始化pcf变量以及securecrt的路径
		try {
			pcf = new PathConfigFile(configfilepath);
			securecrt_path = pcf.getExecPath("securecrt");
			if (securecrt_path == null || !PathConfigFile.isPathValid(securecrt_path)) {
				JPathChooserDlg jpc = new JPathChooserDlg("securecrt");
				securecrt_path = jpc.getChosenPath();
				pcf.setExecPath("securecrt", securecrt_path);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString());
			System.exit(128);
		}

		host = getParameter("host");
		port = getParameter("monitorport");
		username = getParameter("monitoruser");
		password = getParameter("monitorpassword");
		sid = getParameter("sid");
		cid = getParameter("cid");
	}

	public void start() {
		// Tags the monitor login with session and connection ids, e.g. user "mon", sid 5 and cid 9
		// give "mon2-5-9".
		username = username + "2-" + sid + "-" +  cid;
		
		// The path is checked again before launching; a missing file exits the whole JVM with
		// status 128.
		if (!new File(securecrt_path).exists()) {
			JOptionPane.showMessageDialog(this, securecrt_path+"路径不存在.");
			System.exit(128);
		}
		
		String[] command = new String[] {
				securecrt_path, "/ssh2", "/l", username, 
		          "/password", password, "/P", port, host};

		try {
			Runtime.getRuntime().exec(command);
		}
		catch (IOException e) {
			/*
			 * 一般来讲, 出错一般是securecrt.exe 路径错误导致.
			 */
			JOptionPane.showMessageDialog(this, "It seems that this is not a securecrt.");
			try {
				// After a failed launch the stored path is reset to an empty string, so the bad
				// path is not kept in the config file.
				pcf.setExecPath("securecrt", "");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
