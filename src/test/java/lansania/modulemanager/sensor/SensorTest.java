/*
 * Checks how Sensor16201 and Sensor335 decode samples and zero values past a threshold after a
 * multiplier or an offset. It also checks the cap of 100 stored sets and how DigiAnalogCombo
 * splits a node's 91 data bytes between sensor 0 and sensor 1.
 */
package lansania.modulemanager.sensor;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

import lansania.modulemanager.vo.ConvertedValueSetVO;

public class SensorTest {

	// six equal samples of the given bytes
	private static float[] convert(Sensor sensor, int... sample) {
		// The test handles the sample as sequence 1 and returns the first converted set. Fetching
		// it also empties the sensor's converted list, so each call starts afresh.
		byte[] data = new byte[sample.length * 6];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) sample[i % sample.length];
		sensor.handleData(1, data);
		return sensor.getConvertedValueSet().get(0).getValues();
	}

	@Test
	public void sensor16201DecodesBothSignsAndZeroesValuesPastTheThreshold() {
		Sensor16201 sensor = new Sensor16201(0);
		// x acc -100, y acc -100 (14 bits), x incl -100, y incl +100 (12 bits)
		float[] v = convert(sensor, 0x3f, 0x9c, 0x3f, 0x9c, 0x0f, 0x9c, 0x00, 0x64);
		// 14-bit accelerations use 0.4625 per count, so -100 gives -46.25. 12-bit inclinations use
		// 0.1 per count, so ±100 gives ±10.
		assertArrayEquals(new float[] { -46.25f, -46.25f, -10.0f, 10.0f }, Arrays.copyOf(v, 4), 1e-3f);
		// With four values a sample, index 20 is the sixth sample's x acceleration.
		assertEquals(-46.25f, v[20], 1e-3f);

		// x acc +0x2000 * 2 = 7577 and y acc 100 + 4990 = 5036 are past 5000
		sensor.setDataMulti(Sensor.PARAMETER_INDEX_X_AXIS, 2.0f);
		sensor.setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS, 4990);
		v = convert(sensor, 0x20, 0x00, 0x00, 0x64, 0, 0, 0, 0);
		assertEquals(0f, v[0], 0f);
		assertEquals(0f, v[1], 0f);
		v = convert(sensor, 0x00, 0x64, 0x3f, 0x9c, 0, 0, 0, 0);
		// 100 counts give 46.25, and the multiplier 2 gives 92.5, so the multiplier scales the
		// decoded value.
		assertEquals(92.5f, v[0], 1e-3f);
		// -46.25 + 4990 = 4943.75, which is below 5000 and so is kept.
		assertEquals(4943.75f, v[1], 1e-3f);
	}

	@Test
	public void sensor335DecodesAroundZeroLevelAndZeroesValuesPastTheThreshold() {
		Sensor335 sensor = new Sensor335(1);
		// 6132, 6068 and 0 counts, little-endian
		float[] v = convert(sensor, 0xf4, 0x17, 0xb4, 0x17, 0x00, 0x00);
		// 6100 counts is the zero level, at 3.125 per count: 6132 gives 100 and 6068 gives -100. 0
		// counts lie past the threshold and give 0.
		assertArrayEquals(new float[] { 100f, -100f, 0f }, Arrays.copyOf(v, 3), 1e-3f);
		sensor.setDataOffset(Sensor.PARAMETER_INDEX_Z_AXIS, -87);
		// 0x17d4 is 6100, so every axis decodes to 0 and z then carries only its offset, -87.
		v = convert(sensor, 0xd4, 0x17, 0xd4, 0x17, 0xd4, 0x17);
		assertArrayEquals(new float[] { 0f, 0f, -87f }, Arrays.copyOf(v, 3), 1e-3f);
	}

	@Test
	public void sensorKeepsAtMostOneHundredSetsUntilTheyAreFetched() {
		Sensor335 sensor = new Sensor335(1);
		// 36 zero bytes are six samples of the three 2-byte axes.
		for (int i = 0; i < 101; i++)
			sensor.handleData(i, new byte[36]);
		assertEquals(100, sensor.getRawValueSet().size());
		// The set at index 99 has sequence 99. The 101st set was dropped, and the oldest ones were
		// kept.
		assertEquals(99, sensor.getConvertedValueSet().get(99).getSequenceNumber());
		// The previous call handed the converted sets out and emptied the list.
		assertEquals(0, sensor.getConvertedValueSet().size());
	}

	@Test
	public void digiAnalogComboSplitsTheSixSamplesBetweenItsSensors() {
		DigiAnalogCombo node = new DigiAnalogCombo(20);
		byte[] data = new byte[91];
		data[4] = 1;
		// Bytes 4 and 5 form a big-endian sequence, 1 * 256 + 2 = 258.
		data[5] = 2;
		for (int i = 0; i < 6; i++) {
			// Each sample takes 14 bytes from offset 6. The first 8 are the four big-endian 16201
			// values, and the last 6 are the three little-endian 335 axes.
			data[6 + i * 14 + 1] = (byte) (i + 1); // 16201 x acc
			data[6 + i * 14 + 7] = (byte) (10 * (i + 1)); // 16201 y incl
			data[6 + i * 14 + 8] = (byte) (0xd4 + i + 1); // 335 x: 6101 + i
			data[6 + i * 14 + 9] = 0x17;
			// With only the high byte set, z is 0x1700 = 5888, which is 212 counts below the 6100
			// zero level.
			data[6 + i * 14 + 13] = 0x17; // 335 z: 5888
		}
		node.handleData(data);
		ConvertedValueSetVO set = node.getSensor(0).getConvertedValueSet().get(0);
		assertEquals(258, set.getSequenceNumber());
		float[] acc = set.getValues();
		float[] acc335 = node.getSensor(1).getConvertedValueSet().get(0).getValues();
		for (int i = 0; i < 6; i++) {
			// The y inclination's low byte is 10 * (i + 1) counts, and at 0.1 per count that is i
			// + 1.
			assertEquals((i + 1) * 0.4625f, acc[4 * i], 1e-3f);
			assertEquals((i + 1) * 1.0f, acc[4 * i + 3], 1e-3f);
			assertEquals((i + 1) * 3.125f, acc335[3 * i], 1e-3f);
			assertEquals(-212 * 3.125f, acc335[3 * i + 2], 1e-3f);
		}
		// The node has only two sensors, so index 2 is null.
		assertNull(node.getSensor(2));
	}
}
