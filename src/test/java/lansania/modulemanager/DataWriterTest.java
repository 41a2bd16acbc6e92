/*
 * Writes a log of node 20 frames whose sequence runs 65534, 65535, 0, 0, 3, mixed with one node 21
 * frame. It then runs DataWriter.main and reads the per-node CSVs named after the log path plus
 * ".<node>.csv". The test checks the header, the number of rows and chosen rows that cover the
 * wrap, the repeat and the loss.
 */
package lansania.modulemanager;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

import lansania.modulemanager.analyse.DataWriter;

public class DataWriterTest {

	@Test
	public void writesOneCsvPerNodeWithLostRepeatedAndWrappedFrames() throws Exception {
		File log = logFile(nodeData(20, 65534), nodeData(21, 9), nodeData(20, 65535), nodeData(20, 0),
				nodeData(20, 0), nodeData(20, 3));
		DataWriter.main(new String[] { log.getPath() });

		List<String> rows = Files.readAllLines(new File(log.getPath() + ".20.csv").toPath());
		assertEquals("16201_x_acc, 16201_y_acc, 16201_x_inc, 16201_y_inc, 335_x, 335_y, 335_z,recNo", rows.get(0));
		// 65534, 65535, 0 (wrapped), the repeated 0 skipped, 1 and 2 lost, 3
		assertEquals(1 + 6 * 3 + 6 * 2 + 6, rows.size());
		// recNo is the sequence plus the sample index over ten: sequence 65534, sample 1 gives
		// 65534.1.
		assertEquals("1027.25,139.5,5.0,6.0,-852.0,-735.0,213.0,65534.1", rows.get(1));
		// Row 18 is the last sample of the wrapped sequence 0. It is numbered 65536.6, so the
		// count carries on past 65535.
		assertEquals("1027.25,139.5,5.0,6.0,-852.0,-735.0,213.0,65536.6", rows.get(18));
		// Each lost frame gives six rows of zeros with a negative recNo. Here lost sequence 1
		// becomes 65537 and gives -65537.1.
		assertEquals("0,0,0,0,0,0,0,-65537.1", rows.get(19));
		assertEquals("0,0,0,0,0,0,0,-65538.6", rows.get(30));
		// Row 36 is the last row, sample 6 of sequence 3, numbered 65539.6.
		assertEquals("1027.25,139.5,5.0,6.0,-852.0,-735.0,213.0,65539.6", rows.get(36));

		rows = Files.readAllLines(new File(log.getPath() + ".21.csv").toPath());
		// Node 21 has a header and the six rows of its single frame.
		assertEquals(7, rows.size());
		assertEquals("1008.25,121.5,5.0,6.0,-882.0,-706.0,-1780.0,9.1", rows.get(1));
	}
}
