/*
 * Starts CommManager's main once for the class on one end of a socat pty pair. The tests then feed
 * frames through the other end and check per-node decoding, the rejection of an unknown version
 * and the framing of sendMsg. All tests share the manager's node list.
 */
package lansania.modulemanager;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import lansania.modulemanager.sensor.SensorNode;

public class CommManagerTest {
	private static String[] mPty;

	@BeforeClass
	public static void startProgram() throws Exception {
		// startLive returns only after the program prints "init success.", so the reader is
		// attached before any frame is written.
		mPty = startLive(CommManager::main);
	}

	@Test
	public void decodesFramesIntoOneNodePerIdWithTheOffsetsOfNode20() throws Exception {
		write(mPty[1], frame(nodeData(20, 1)), frame(nodeData(20, 2)), frame(nodeData(23, 1)));
		Vector<SensorNode> nodes = CommManager.getManager().getNodeList();
		// Frames are decoded on the reader thread. The test therefore polls until both nodes exist
		// and node 23's second sensor holds raw values.
		await(() -> nodes.size() == 2 && nodes.get(1).getSensor(1).getRawValueSet().size() > 0);

		assertEquals(20, nodes.get(0).getNodeId());
		assertEquals(23, nodes.get(1).getNodeId());
		float[] acc = nodes.get(0).getSensor(0).getConvertedValueSet().get(1).getValues();
		// Node 20's 16201 accelerations are the plain decode plus 981 and 47. Its inclinations 5.0
		// and 6.0 are unchanged. get(1) is the set from sequence 2.
		assertArrayEquals(new float[] { 46.25f + 981, 92.5f + 47, 5.0f, 6.0f }, Arrays.copyOf(acc, 4), 1e-3f);
		float[] acc335 = nodes.get(0).getSensor(1).getConvertedValueSet().get(1).getValues();
		// Node 20's 335 axes are the plain 100, 200 and 300 minus 952, 935 and 87.
		assertArrayEquals(new float[] { 100 - 952, 200 - 935, 300 - 87 }, Arrays.copyOf(acc335, 3), 1e-3f);
		// Node 23 gets no offsets, so its x acceleration is the plain 46.25.
		assertEquals(46.25f, nodes.get(1).getSensor(0).getConvertedValueSet().get(0).getValues()[0], 1e-3f);
	}

	@Test
	public void ignoresAnUnknownNodeVersion() {
		byte[] data = nodeData(30, 1);
		// Byte 3 is the version byte, which nodeData sets to 14. Setting it to 13 must keep node
		// 30 out of the list, and calling handleData directly skips the port.
		data[3] = 13;
		CommManager.getManager().handleData(data);
		for (SensorNode node : CommManager.getManager().getNodeList())
			assertNotEquals(30, node.getNodeId());
	}

	@Test
	public void sendMsgFramesTheBytesOntoThePort() throws Exception {
		// The device is opened before sendMsg so that no byte is missed. The 6 bytes are 2 header
		// bytes, 1 length byte and 3 data bytes.
		CompletableFuture<byte[]> received = read(mPty[1], 6);
		CommManager.getManager().sendMsg(new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 0x7e, 0x7e, 3, 1, 2, 3 }, received.get(10, TimeUnit.SECONDS));
	}
}
