/*
 * Writes log files in the logging format and checks FileParser. main replays only the first twenty
 * records into CommManager. getNext returns -3 when no file is open, 0 after a record and -1 at
 * end of file. A record that cannot be parsed is skipped.
 */
package lansania.modulemanager;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileParserTest {

	@Test
	public void mainReplaysTheFirstTwentyLoggedFramesIntoCommManager() throws Exception {
		// 25 frames: sequences 0 to 9 for node 5, then 10 to 24 for node 6.
		byte[][] frames = new byte[25][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = nodeData(i < 10 ? 5 : 6, i);
		FileParser.main(new String[] { logFile(frames).getPath() });

		assertEquals(2, CommManager.getManager().getNodeList().size());
		// Of the twenty replayed frames, node 6, at index 1, gets those with sequences 10 to 19,
		// which is 10 sets.
		assertEquals(10, CommManager.getManager().getNodeList().get(1).getSensor(0).getConvertedValueSet().size());
	}

	@Test
	public void getNextTellsNotOpenedAndEndOfFile() throws Exception {
		FileParser parser = new FileParser();
		// -3 is returned before open, and again after close.
		assertEquals(-3, parser.getNext());
		File log = logFile(nodeData(5, 1));
		parser.open(log.getPath());
		assertEquals(0, parser.getNext());
		assertEquals(-1, parser.getNext());
		parser.close();
		assertEquals(-3, parser.getNext());
	}

	@Test
	public void getNextSkipsAMalformedRecord() throws Exception {
		File log = logFile(nodeData(5, 1), nodeData(5, 2));
		// " 0e " first appears as the first record's version byte 14. Replacing it with the
		// non-hex "zz" makes that record unparseable.
		Files.write(log.toPath(), new String(Files.readAllBytes(log.toPath())).replaceFirst(" 0e ", " zz ").getBytes());
		FileParser parser = new FileParser();
		parser.open(log.getPath());
		// getNext still returns 0 because it passes over the bad record and reads the second one.
		assertEquals(0, parser.getNext());
		assertEquals(-1, parser.getNext());
		// The last set has sequence 2, so nothing from the bad record reached the node.
		assertEquals(2, CommManager.getManager().getNodeList().get(0).getSensor(0).getConvertedValueSet().lastElement().getSequenceNumber());
	}
}
