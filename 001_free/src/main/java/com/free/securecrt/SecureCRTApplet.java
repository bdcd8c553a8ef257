/*
 * Applet that logs a user into a target through SecureCRT via a proxy. init resolves the SecureCRT
 * executable path from a config file, asking the user when it is absent or invalid, and reads the
 * page parameters. start rewrites host and username and picks a default protocol and port. For
 * ssh1/ssh2 it launches SecureCRT directly; for telnet it writes a temporary VBScript that drives
 * the login, which destroy later removes. start relies on the fields init filled.
 */
package com.free.securecrt;

import com.free.config.PathConfigFile;
import com.free.dialog.JPathChooserDlg;
import com.free.vpn.VPN;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JApplet;
import javax.swing.JOptionPane;

/**
 * 通过securecrt登录目标系统, protocol支持telnet, ssh1, ssh2
 */

public class SecureCRTApplet extends JApplet {
	private static final long serialVersionUID = -8479333375654189515L;

	private String configfilepath;
	private String securecrt_path;
	private String host;
	private String protocol;
	private String port;
	private String username;
	private String password;
	private String proxy_server;
	private String sid;
	private String scriptPath;	// vbs 路径
	private VPN vpn;
	PathConfigFile pcf;			// 读写secureCRT.exe路径

	private String entrust_password;
	private String target_username;
	private String target_ip;
	
	@Override
	public void init()
	{
		// A missing configfilepath becomes an empty string, so PathConfigFile is never handed
		// null.
		configfilepath = getParameter("configfilepath")==null? "" : getParameter("configfilepath");
		
		// 初始化pcf变量以及securecrt的路径
		try {
			pcf = new PathConfigFile(configfilepath);
			securecrt_path = pcf.getExecPath("securecrt");
			// A stored path is reused only if present and valid; otherwise the chosen path is
			// written back to the config file.
			if (securecrt_path == null || !PathConfigFile.isPathValid(securecrt_path)) {
				JPathChooserDlg jpc = new JPathChooserDlg("securecrt");
				securecrt_path = jpc.getChosenPath();
				pcf.setExecPath("securecrt", securecrt_path);
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString());
			// Without the config file no executable can be resolved, so the whole JVM exits with
			// status 128.
			System.exit(128);
		}
		
		entrust_password = getParameter("entrust_password");
		host = getParameter("host");
        protocol = getParameter("protocol");
        port = getParameter("dport");
        username = getParameter("username");
        password = getParameter("password");
        proxy_server = getParameter("proxy_addr");
        sid = getParameter("sid");
        target_username = "null".equals(getParameter("target_username"))? "": getParameter("target_username");
		target_ip = getParameter("target_ip");
	}
	
	// VBScript字符串中的双引号需要写成两个
	private static String vbsEscape(String s) {
		// Example: a"b becomes a""b; null passes through and String.format then prints "null".
		return s == null ? null : s.replace("\"", "\"\"");
	}
	
	// This method starts the Applet. 
	@Override
	public void start()
	{
		String[] command = null;
		String tablename = target_username +"@" + target_ip;
		
		// The session is opened to the proxy server; the target appears only in the tab name built
		// above.
		host = proxy_server;
        // Keeps the part before the first '-' and appends "--" plus the sid, e.g. "alice-x" with
        // sid 42 gives "alice--42". The username must contain '-', or substring(0, -1) throws.
        username = username.substring(0, username.indexOf('-')) + "--" + sid;
        
        // Null or "ssh" becomes ssh2, which also keeps the equals calls below from running on
        // null.
        if (protocol == null || protocol.equals("ssh"))
        	protocol = "ssh2";
        // Only an empty or missing port gets a default: 22 for the ssh variants, 23 for telnet.
        if (port == null || port.equals("")) {
        	if (protocol.equals("ssh") || protocol.equals("ssh1") || protocol.equals("ssh2")) {
        		port = "22";
        	}
        	if (protocol.equals("telnet")) {
        		port = "23";
        	}
        }
        
        if (protocol.equals("ssh2")) {
        	// The value "1" puts the password on the command line; any other value omits
        	// /password.
        	if (entrust_password.equals("1"))
        		command = new String[] {
        				securecrt_path, "/T", "/N", tablename, "/ssh2", "/l", username,
        				"/password", password, "/P", port, host
        		};
        	else
        		command = new String[] {
	        				securecrt_path, "/T", "/N", tablename, "/ssh2", "/l", username,
	        				"/P", port, host
        		};
        } else if (protocol.equals("ssh1")) {
        	if (entrust_password.equals("1"))
        		command = new String[] {
        				securecrt_path, "/T", "/N", tablename, "/ssh1", "/l", username,
        				"/password", password, "/P", port, host
        		};
        	else
        		command = new String[] {
	        				securecrt_path, "/T", "/N", tablename, "/ssh1", "/l", username,
	        				"/P", port, host
        		};	        		
        } else if (protocol.equals("telnet")){
        	try {
        		// Both values are passed as timeouts to WaitForString, defaulting to 8 for the
        		// login prompt and 2 for the password prompt. A non-numeric value raises
        		// NumberFormatException, which the catch shows in a dialog.
        		String login_timeout = getParameter("login_timeout");
    			String passwd_timeout = getParameter("passwd_timeout");
    			if (login_timeout == null || login_timeout.equals(""))
    				login_timeout = "8";
    			if (passwd_timeout == null || passwd_timeout.equals(""))
    				passwd_timeout = "2";
    			
				// The script has a fixed name in the JVM temp directory, so each telnet start
				// overwrites the previous one.
				scriptPath = new File(System.getProperty("java.io.tmpdir"), "telnet.vbs").getPath();
			
				String[] scriptLines = new String[11];
				scriptLines[0] = "# $language = \"VBScript\"";
				// This header line carries its own \r\n, so with the ending added on write a blank
				// line follows it.
				scriptLines[1] = "# $interface = \"1.0\"\r\n";
				scriptLines[2] = "Sub Main";
				// Each interpolated value goes through vbsEscape, so quotes in host, port,
				// username or password stay inside the VBScript string literal.
				scriptLines[3] = String.format("crt.session.Connect \"/TELNET %s %s\"", vbsEscape(host), vbsEscape(port));
        		scriptLines[4] = String.format("crt.screen.WaitForString \"login:\",%d", Integer.parseInt(login_timeout));
        		scriptLines[5] = String.format("crt.screen.send \"%s\"", vbsEscape(username));
        	    // Chr(13) sends Enter after the username, and the same is done after the password.
        	    scriptLines[6] = "crt.screen.send Chr(13)";
        		scriptLines[7] = String.format("crt.screen.WaitForString \"Password:\",%d", Integer.parseInt(passwd_timeout));
        	    scriptLines[8] = String.format("crt.screen.send \"%s\"", vbsEscape(password));
        	    scriptLines[9] = "crt.screen.send Chr(13)";
        	    scriptLines[10] = "End Sub";
        	    
        		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(scriptPath)));
        		for (String line: scriptLines) {
        			bw.write(line+"\r\n");
        		}
        		bw.close();
        		
        		// SecureCRT runs the script, which connects and answers both prompts. The return
        		// below keeps telnet away from the direct launch at the end of the method.
        		Runtime.getRuntime().exec(new String[] {securecrt_path, "/script", scriptPath});
        	} catch (IOException | NumberFormatException e) {
				JOptionPane.showMessageDialog(this, e.toString());
			}
			return;    		
        }else {
        	JOptionPane.showMessageDialog(this, "Unsupported protocol");
        	return;
        }
        
        try {
			// A launch failure is taken as a wrong executable path, so the stored path is reset to
			// an empty string in the config file.
			Runtime.getRuntime().exec(command);
		} catch (IOException e) {
			/*
			 * 一般来讲, 出错一般是securecrt.exe 路径错误导致.
			 */
			JOptionPane.showMessageDialog(this, "It seems that this is not a securecrt.");
			try {
				pcf.setExecPath("securecrt", "");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
	@Override
	public void destroy() {
		// 删除生成的vbs文件
		if (scriptPath != null) {
			// scriptPath is only set on the telnet branch, so nothing is deleted after ssh
			// sessions.
			File f = new File(scriptPath);
			if (f.exists())
				f.delete();
		}
	}
}
