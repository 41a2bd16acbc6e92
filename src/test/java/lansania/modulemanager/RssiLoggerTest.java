package lansania.modulemanager;

import static lansania.modulemanager.TestSupport.*;
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Starts RssiLogger on a pty pair and sends 199 frames. Only the first full block of 100 RSSI
 * values may print its average and variance.
 */
public class RssiLoggerTest {

	@Test
	public void printsAverageAndVarianceOfEveryHundredRssiValues() throws Exception {
		String[] pty = startLive(RssiLogger::main);

		byte[][] frames = new byte[199][];
		for (int i = 0; i < frames.length; i++)
			frames[i] = frame(new byte[] { 0, 1, 20, 14, 0, (byte) i, (byte) (i < 100 ? 100 + i : 0) });
		write(pty[1], frames);
		// RSSI 100..199: average 149.5, variance (100*100-1)/12; the next 99 frames print nothing
		await(() -> output().contains("149.5,833.25"));
		// The pause gives the last 99 frames time to arrive. Exactly one average,variance line
		// must then have been printed.
		Thread.sleep(300);
		assertEquals(1, output().lines().filter(l -> l.matches("[\\d.]+,[\\d.]+")).count());
	}
}
