/*
 * Starts DataLogger's main on a pty pair and copies its log output into mLog. Each received frame
 * must be logged as "Recieved data:" followed by " xx" hex bytes. FileParser must replay such a
 * log through CommManager, which logs the same hex again and decodes it. sendMsg must frame its
 * bytes on the port.
 */
package lansania.modulemanager;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataLoggerTest {
	private static String[] mPty;
	private static StringWriter mLog = new StringWriter();

	@BeforeClass
	public static void startProgram() throws Exception {
		// what the configured file appender writes, into mLog
		Logger.getRootLogger().addAppender(
				new WriterAppender(Logger.getRootLogger().getAppender("file").getLayout(), mLog));
		mPty = startLive(DataLogger::main);
	}

	@Test
	public void logsEachFrameAsHexThatTheReplayReadsBackByteForByte() throws Exception {
		// Node 20, sequence 7 and RSSI byte 0xc8, with the same channel values as the two-argument
		// nodeData.
		byte[] data = nodeData(20, 7, 0xc8, 100, 200, 50, 60, 6132, 6164, 6196);
		write(mPty[1], frame(data), frame(nodeData(21, 8)));
		// The test waits for the later frame's line before looking for the earlier one.
		await(() -> mLog.toString().contains("DataLogger - Recieved data: " + hex(nodeData(21, 8))));
		// The expected line ends in a space and a newline after the last hex byte.
		assertTrue(mLog.toString().contains("DataLogger - Recieved data: " + hex(data) + " \n"));

		File copy = File.createTempFile("copy", ".log");
		Files.writeString(copy.toPath(), mLog.toString());
		FileParser parser = new FileParser();
		parser.open(copy.getPath());
		// 0 from getNext means one record was read and handed on.
		assertEquals(0, parser.getNext());
		assertTrue(mLog.toString().contains("CommManager - Recieved data: " + hex(data) + " \n"));
		// Node 20 is first in the list, and its x acceleration carries the +981 offset.
		assertEquals(46.25f + 981, CommManager.getManager().getNodeList().get(0).getSensor(0)
				.getConvertedValueSet().get(0).getValues()[0], 1e-3f);
	}

	@Test
	public void sendMsgFramesTheBytesOntoThePort() throws Exception {
		// 5 bytes: two 0x7e bytes, the length 2, then 9 and 8.
		CompletableFuture<byte[]> received = read(mPty[1], 5);
		DataLogger.getManager().sendMsg(new byte[] { 9, 8 });
		assertArrayEquals(new byte[] { 0x7e, 0x7e, 2, 9, 8 }, received.get(10, TimeUnit.SECONDS));
	}
}
