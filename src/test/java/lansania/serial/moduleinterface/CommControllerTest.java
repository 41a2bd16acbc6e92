/*
 * Connects the shared controller to one end of a socat pty pair and writes noise and split frames
 * into the other end. Both frames must reach the listener whole. A port path that does not exist
 * must make connect throw.
 */
package lansania.serial.moduleinterface;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.FileOutputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class CommControllerTest {

	@Test
	public void cutsFramesOutOfNoiseAndSplitReads() throws Exception {
		String[] pty = ptyPair();
		LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<byte[]>();
		// The listener records each frame, then throws, to show that a listener failure does not
		// stop the reader.
		CommController.getController().connect(pty[0], data -> {
			frames.add(data);
			throw new RuntimeException("a listener's fault does not stop the reading");
		});
		try (FileOutputStream out = new FileOutputStream(pty[1])) {
			// 01, a lone 7e and 05 are skipped. 7e 7e 3 starts a frame of which only 0a arrives
			// before the pause.
			out.write(new byte[] { 0x01, 0x7e, 0x05, 0x7e, 0x7e, 3, 0x0a });
			out.flush();
			Thread.sleep(300);
			// 0b 0c complete the first frame. The second frame's data begins with 0x7e, which is
			// read as data, not as a header.
			out.write(new byte[] { 0x0b, 0x0c, 0x7e, 0x7e, 2, 0x7e, 0x0e });
		}
		assertArrayEquals(new byte[] { 0x0a, 0x0b, 0x0c }, frames.poll(10, TimeUnit.SECONDS));
		assertArrayEquals(new byte[] { 0x7e, 0x0e }, frames.poll(10, TimeUnit.SECONDS));
	}

	@Test(expected = Exception.class)
	public void connectThrowsWhenThePortCannotBeOpened() throws Exception {
		// openPort fails on a missing device path, so connect throws.
		CommController.getController().connect("/nonexistent/ttyS99", data -> {
		});
	}
}
