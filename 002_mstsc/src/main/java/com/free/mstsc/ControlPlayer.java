package com.free.mstsc;

import java.io.IOException;

import javax.swing.JApplet;

public class ControlPlayer extends JApplet
{
	private String host;
	private String xrdp_control_port;
	public MstscPlayer player = null;
	public int sig = 0;
	private boolean dispFrame = true;

	public void init() 
	{
		xrdp_control_port = this.getParameter("cport");
		host = this.getParameter("host");
		// If the cport parameter is missing or not a number, parseInt throws and init ends before
		// the player exists.
		player = new MstscPlayer(host,Integer.parseInt(xrdp_control_port));
		player.setSize(500, 120);
		player.setVisible(true);
		// The player runs on its own thread while init spins below until done becomes 1.
		new Thread(player).start();
		// Wait until the player signals it is done, then close its frame
		while(dispFrame)
		{
			if(player.done == 1)
			{
				System.out.println("rrrr");
				player.setVisible(false);
				player.dispose();
				dispFrame = false;
			}
		}
		
	}
	public void destroy()
	{
		try 
		{
			player.xrdp_socket.close();
		} catch (IOException e) 
		{
			System.out.println("网络意外中断");
		}
	}
}
