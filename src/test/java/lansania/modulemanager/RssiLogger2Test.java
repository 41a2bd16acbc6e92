/*
 * Starts RssiLogger2 on a pty pair and sends five short frames with RSSI values 40 to 44. It
 * expects the printed average and variance and a log line that pairs each RSSI with its sequence
 * number.
 */
package lansania.modulemanager;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class RssiLogger2Test {

	@Test
	public void printsAverageAndVarianceOfEveryFiveRssiValuesAndLogsThemWithTheirSequence() throws Exception {
		StringWriter log = new StringWriter();
		Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), log));
		String[] pty = startLive(RssiLogger2::main);

		byte[][] frames = new byte[5][];
		// Byte 4 is 1 and byte 5 is i, which reads as sequence 256 + i. The last byte is the RSSI
		// value 40 + i.
		for (int i = 0; i < 5; i++)
			frames[i] = frame(new byte[] { 0, 1, 20, 14, 1, (byte) i, (byte) (40 + i) });
		write(pty[1], frames);
		await(() -> output().contains("42.0,2.0"));
		// The average is 42. The variance (4+1+0+1+4)/5 = 2 divides by the count, not the count
		// minus one.
		assertTrue(log.toString().contains("rssi values:42.0,2.0,40:256,41:257,42:258,43:259,44:260"));
	}
}
