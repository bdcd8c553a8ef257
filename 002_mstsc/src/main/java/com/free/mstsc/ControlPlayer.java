package com.free.mstsc;

import java.io.IOException;

import javax.swing.JApplet;

public class ControlPlayer extends JApplet
{
	private String host;
	private String xrdp_control_port;
	public MstscPlayer star1 = null;
	public int sig = 0;
	private boolean dispFrame = true;

	public void init() 
	{
		xrdp_control_port = this.getParameter("cport");
		host = this.getParameter("host");
		// If the cport parameter is missing or not a number, parseInt throws and init ends before
		// the player exists.
		star1 = new MstscPlayer(host,Integer.parseInt(xrdp_control_port));
		star1.setSize(500, 120);
		star1.setVisible(true);
		// The player runs on its own thread while init spins below until desig becomes 1.
		Thread th1 = new Thread(star1);
		th1.start();
		// Wait until the player signals it is done, then close its frame
		while(dispFrame)
		{
			if(star1.desig == 1)
			{
				System.out.println("rrrr");
				star1.setVisible(false);
				star1.dispose();
				dispFrame = false;
			}
		}
		
	}
	public void destroy()
	{
		try 
		{
			star1.xrdp_socket.close();
		} catch (IOException e) 
		{
			System.out.println("网络意外中断");
		}
	}
}
