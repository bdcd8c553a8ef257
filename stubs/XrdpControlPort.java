// 代替网关的xrdp控制端口: 在127.0.0.1上接受一个连接, 模拟回放一段<seconds>秒的录像.
// 播放时每秒发送进度(如 3/10); pause暂停, play继续, stop或播放结束时发送最后一行并关闭连接.
// java stubs/XrdpControlPort.java <port> <seconds>
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class XrdpControlPort {
	static volatile String state = "play";

	public static void main(String[] args) throws Exception {
		int seconds = Integer.parseInt(args[1]);
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1, InetAddress.getLoopbackAddress());
				Socket socket = server.accept()) {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			Thread commands = new Thread(() -> {
				try {
					for (String line; (line = in.readLine()) != null; state = line)
						System.out.println(line);
				} catch (Exception e) {
				}
			});
			commands.setDaemon(true);
			commands.start();
			int position = 0;
			while (position < seconds && !state.equals("stop")) {
				Thread.sleep(1000);
				if (state.equals("play"))
					out.println(++position + "/" + seconds);
			}
			out.println(state.equals("stop") ? "stopped" : "finished");
		}
	}
}
