/*
 * Tests SecondOrder and MultiSecondOrder with the replays' settings. A constant input passes
 * through unchanged. A unit step rises steadily, stays below 1 and settles near 1, and two stacked
 * passes lag behind one pass.
 */
package lansania.filter;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class SecondOrderFilterTest {
	private SecondOrderFilter mFilter = new SecondOrderFilter();

	@Test
	public void keepsASteadyInput() {
		double[] input = new double[50];
		Arrays.fill(input, 1027.25);
		double[] output = mFilter.SecondOrder(input, 5, 0.006, 1);
		for (double v : output)
			assertEquals(1027.25, v, 1e-9);
		output = mFilter.MultiSecondOrder(input, 5, 0.006, 1, 3);
		assertEquals(1027.25, output[49], 1e-9);
	}

	@Test
	public void followsAStepSmoothlyAndMoreSlowlyWithMoreOrders() {
		// the replays' settings: 5 Hz, a sample every 6 ms, critically damped
		double[] input = new double[300];
		Arrays.fill(input, 10, 300, 1.0);
		double[] output = mFilter.SecondOrder(input, 5, 0.006, 1);
		// The sample before the step, at index 9, stays exactly 0, so the filter output does not
		// move before its input does.
		assertEquals(0.0, output[9], 0);
		for (int i = 11; i < 100; i++) {
			assertTrue(output[i] > output[i - 1]);
			assertTrue(output[i] < 1.0);
		}
		// At the step's first sample the output has only begun to rise.
		assertTrue(output[10] < 0.1);
		assertTrue(output[299] > 0.99);
		double[] output2 = mFilter.MultiSecondOrder(input, 5, 0.006, 1, 2);
		assertTrue(output2[40] < output[40]);
		// MultiSecondOrder with 2 passes equals SecondOrder applied to the one-pass output, with
		// zero tolerance.
		assertArrayEquals(mFilter.SecondOrder(output, 5, 0.006, 1), output2, 0);
	}
}
