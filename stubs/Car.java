// Stand-in for the toy car, a device this machine lacks: run as `java stubs/Car.java [port]`.
// It listens on 127.0.0.1 (port 8899 unless given), takes the app's connections one after another,
// reads its 11-byte frames (0x55 0 11 0 ch1 ch2 ch3 -1 -1 -1 sum) and prints the channels of each
// frame whose values changed, or a line for a frame whose header or checksum is wrong.
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class Car {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
			System.out.println("car listening on " + server.getLocalSocketAddress());
			while (true) {
				try (Socket app = server.accept();
						DataInputStream in = new DataInputStream(app.getInputStream())) {
					System.out.println("app connected from " + app.getRemoteSocketAddress());
					byte[] frame = new byte[11];
					String last = null;
					while (true) {
						in.readFully(frame);
						byte sum = 0;
						for (int i = 0; i < 10; i++)
							sum += frame[i];
						if (frame[0] != 0x55 || frame[1] != 0 || frame[2] != 11 || frame[3] != 0 || frame[10] != sum) {
							System.out.println("bad frame " + Arrays.toString(frame));
							last = null;
							continue;
						}
						String channels = "ch1=" + frame[4] + " ch2=" + frame[5] + " ch3=" + frame[6];
						if (!channels.equals(last))
							System.out.println(channels);
						last = channels;
					}
				} catch (IOException e) {
					System.out.println("app gone: " + e);
				}
			}
		}
	}
}
