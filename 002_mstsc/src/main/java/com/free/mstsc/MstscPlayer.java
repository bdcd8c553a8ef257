/*
 * A window with play, pause and stop buttons that sends each as a text line over one socket to an
 * xrdp control port. run, started on its own thread by a caller, connects that socket and puts
 * each line received into the status label. Closing the window only sends stop. done becomes 1
 * once run ends, at end of stream or on an error, so a caller can poll it.
 */
package com.free.mstsc;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * 通过xrdp控制端口控制回放的窗口: 播放, 暂停, 停止
 */
public class MstscPlayer extends JFrame implements Runnable {
	private static final long serialVersionUID = 1L;

	private String host;
	private int port;
	public Socket xrdp_socket = new Socket();
	public volatile int done = 0;	// 回放结束后为1
	private JLabel status = new JLabel(" ");

	public MstscPlayer(String host, int port) {
		super("MstscPlayer");
		this.host = host;
		this.port = port;
		JPanel buttons = new JPanel();
		for (final String command : new String[] {"play", "pause", "stop"}) {
			JButton button = new JButton(command);
			button.addActionListener(e -> send(command));
			buttons.add(button);
		}
		add(buttons, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		// 关闭窗口等同于停止
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				send("stop");
			}
		});
	}

	// 向控制端口写一行命令
	private void send(String command) {
		try {
			// Before run has connected the socket, getOutputStream throws, and the error text goes
			// to the status label instead.
			xrdp_socket.getOutputStream().write((command + "\n").getBytes());
		} catch (IOException e) {
			status.setText(e.getMessage());
		}
	}

	// 连接控制端口, 显示其发来的每一行, 直到连接结束
	@Override
	public void run() {
		try {
			xrdp_socket.connect(new InetSocketAddress(host, port));
			BufferedReader in = new BufferedReader(new InputStreamReader(xrdp_socket.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
				status.setText(line);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.getMessage());
		}
		done = 1;
	}
}
