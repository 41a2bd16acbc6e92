package lansania.modulemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.jfree.chart.ChartPanel;
import org.jfree.data.category.CategoryDataset;

// Shared by the tests: node frames, socat pty pairs, log files in the logging configuration's format, charts.
public class TestSupport {

	// A sensor node's 91 data bytes: every one of the six samples carries the same raw channel values
	// {16201 x acc, y acc, x incl, y incl (two's complement), 335 x, y, z (counts)}.
	public static byte[] nodeData(int nodeId, int sequence, int rssi, int... channels) {
		// Byte 0 is 0x10, 1 and 2 the node id, 3 the version 14, 4 and 5 the sequence big-endian,
		// six 14-byte samples from byte 6, RSSI at 90: 6 + 6 * 14 = 90.
		byte[] d = new byte[91];
		d[0] = 0x10;
		d[1] = (byte) nodeId;
		d[2] = (byte) nodeId;
		d[3] = 14;
		d[4] = (byte) (sequence >> 8);
		d[5] = (byte) sequence;
		for (int i = 0; i < 6; i++) {
			int p = 6 + i * 14;
			for (int c = 0; c < 4; c++) {
				// 16201 channels are big-endian, the high byte masked to 14 bits for acceleration
				// and 12 for inclination, so negatives are two's complement in that width.
				d[p + 2 * c] = (byte) ((channels[c] >> 8) & (c < 2 ? 0x3f : 0x0f));
				d[p + 2 * c + 1] = (byte) channels[c];
			}
			for (int c = 0; c < 3; c++) {
				// 335 channels are 16-bit little-endian.
				d[p + 8 + 2 * c] = (byte) channels[4 + c];
				d[p + 9 + 2 * c] = (byte) (channels[4 + c] >> 8);
			}
		}
		d[90] = (byte) rssi;
		return d;
	}

	// Raw values that decode, on a node without offsets, to 46.25, 92.5, 5.0, 6.0, 100, 200, 300.
	public static byte[] nodeData(int nodeId, int sequence) {
		// 100 * 0.4625 = 46.25, 200 * 0.4625 = 92.5, 50 * 0.1 = 5.0, 60 * 0.1 = 6.0, and (6132 -
		// 6100) * 3.125 = 100, likewise 200 and 300.
		return nodeData(nodeId, sequence, 40, 100, 200, 50, 60, 6132, 6164, 6196);
	}

	public static byte[] frame(byte[] data) {
		// Same format CommController reads: 0x7e 0x7e, one length byte, data.
		byte[] f = new byte[data.length + 3];
		f[0] = 0x7e;
		f[1] = 0x7e;
		f[2] = (byte) data.length;
		System.arraycopy(data, 0, f, 3, data.length);
		return f;
	}

	public static String hex(byte[] data) {
		StringBuilder s = new StringBuilder();
		for (byte b : data)
			s.append(String.format(" %02x", b & 0xff));
		return s.toString();
	}

	// A log file as the logging configuration's file appender writes it, one "Recieved data" line a frame.
	public static File logFile(byte[]... frames) throws Exception {
		// Needs the logging configuration to define an appender named "file".
		Layout layout = Logger.getRootLogger().getAppender("file").getLayout();
		// Logged under DataLogger's name, since that name appears in each line.
		Logger logger = Logger.getLogger("lansania.modulemanager.DataLogger");
		File f = File.createTempFile("replay", ".log");
		f.deleteOnExit();
		try (FileWriter w = new FileWriter(f)) {
			for (byte[] data : frames)
				w.write(layout.format(new LoggingEvent(Logger.class.getName(), logger, Level.INFO,
						"Recieved data: " + hex(data), null)));
		}
		return f;
	}

	// A log of node 5's frames with sequence numbers 0 to frames - 1.
	public static String replayLog(int frames) throws Exception {
		byte[][] data = new byte[frames][];
		for (int i = 0; i < frames; i++)
			data[i] = nodeData(5, i);
		return logFile(data).getPath();
	}

	// Two linked ptys; the program opens the first, the test writes into the second.
	public static String[] ptyPair() throws Exception {
		File dir = Files.createTempDirectory("pty").toFile();
		String a = dir + "/ttyA", b = dir + "/ttyB";
		// Needs socat on the path; raw and echo=0 pass bytes unchanged and echo nothing back.
		final Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + a,
				"pty,raw,echo=0,link=" + b).start();
		// socat lives until the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		// socat creates the links a moment after starting.
		await(() -> new File(a).exists() && new File(b).exists());
		return new String[] { a, b };
	}

	public static void write(String device, byte[]... frames) throws Exception {
		// Opens and closes the device on each call.
		try (FileOutputStream out = new FileOutputStream(device)) {
			for (byte[] f : frames)
				out.write(f);
		}
	}

	// Opens the device now and reads n bytes from it beside the test.
	public static CompletableFuture<byte[]> read(String device, int n) throws Exception {
		// Opened here, before returning, so bytes written after this call are read.
		DataInputStream in = new DataInputStream(new FileInputStream(device));
		return CompletableFuture.supplyAsync(() -> {
			byte[] b = new byte[n];
			try (in) {
				in.readFully(b);
			} catch (Exception e) {
				// A read failure comes out of the future's get.
				throw new RuntimeException(e);
			}
			return b;
		});
	}

	// Starts a program's main, which may run for ever, beside the test.
	public static void start(Runnable main) {
		Thread t = new Thread(main);
		// Daemon, so a main that never returns does not keep the test JVM alive.
		t.setDaemon(true);
		t.start();
	}

	private static ByteArrayOutputStream mOut;

	// What the program printed since captureOut().
	public static String output() {
		return mOut.toString();
	}

	public static void captureOut() {
		mOut = new ByteArrayOutputStream();
		// Replaces System.out for the whole JVM; autoflush makes prints visible to output() at
		// once. A later call drops what was captured before.
		System.setOut(new PrintStream(mOut, true));
	}

	// Starts a live program on one end of a new pty pair with the further arguments given, and
	// returns the pair once the program says it has connected.
	public static String[] startLive(Consumer<String[]> main, String... more) throws Exception {
		String[] pty = ptyPair();
		String[] args = new String[more.length + 1];
		args[0] = pty[0];
		System.arraycopy(more, 0, args, 1, more.length);
		captureOut();
		start(() -> main.accept(args));
		// The programs print "init success." once connected.
		await(() -> output().contains("init success."));
		return pty;
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds, polling every 20 ms.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			try {
				if (condition.call())
					return;
			} catch (RuntimeException e) {
				// the program changed its data meanwhile: ask again
			}
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(20);
		}
	}

	private static void collect(Component c, Class<?> type, List<Component> found) {
		if (type.isInstance(c))
			found.add(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				collect(child, type, found);
	}

	private static List<Component> components(Class<?> type) throws Exception {
		List<Component> found = new ArrayList<Component>();
		// Frame.getFrames lists every frame this JVM has created, so windows of earlier tests are
		// searched too.
		await(() -> Frame.getFrames().length > 0);
		for (Frame f : Frame.getFrames())
			collect(f, type, found);
		return found;
	}

	// The dataset of the window's n-th chart (0 = top).
	public static CategoryDataset dataset(int n) throws Exception {
		// n counts chart panels across frames, in component tree order.
		return ((ChartPanel) components(ChartPanel.class).get(n)).getChart().getCategoryPlot().getDataset();
	}

	// The values of a series, in column order, read on the event thread like the painting.
	public static List<Double> values(CategoryDataset d, String series) throws Exception {
		List<Double> v = new ArrayList<Double>();
		SwingUtilities.invokeAndWait(() -> {
			int row = d.getRowIndex(series);
			// An unknown series gives an empty list; empty cells are skipped.
			for (int c = 0; row >= 0 && c < d.getColumnCount(); c++)
				if (d.getValue(row, c) != null)
					v.add(d.getValue(row, c).doubleValue());
		});
		return v;
	}

	/**
	 * By identity, so each dataset object gets exactly one listener however often watchCharts
	 * runs.
	 */
	private static final Set<CategoryDataset> mWatched = Collections.newSetFromMap(new IdentityHashMap<>());
	private static volatile int mChanges;
	private static volatile boolean mChangedOffEventThread;

	// Counts the changes of the window's chart data from now on, noting any made off the event thread,
	// which paints the charts.
	public static void watchCharts() throws Exception {
		await(() -> !components(ChartPanel.class).isEmpty());
		for (Component c : components(ChartPanel.class)) {
			CategoryDataset d = ((ChartPanel) c).getChart().getCategoryPlot().getDataset();
			if (mWatched.add(d))
				d.addChangeListener(e -> {
					mChanges++;
					// Once set, the flag stays set.
					mChangedOffEventThread |= !SwingUtilities.isEventDispatchThread();
				});
		}
	}

	// Waits until the n-th chart's series holds at least count values, and checks each is the expected one
	// and that the charts changed on the event thread alone.
	public static List<Double> awaitValues(int n, String series, int count, double expected) throws Exception {
		watchCharts();
		// mChanges is never reset, so it counts from the first watchCharts.
		await(() -> mChanges > 0 && values(dataset(n), series).size() >= count);
		assertFalse("a chart changed off the event thread", mChangedOffEventThread);
		List<Double> v = values(dataset(n), series);
		for (double d : v)
			assertEquals(expected, d, 1e-3);
		return v;
	}

	public static AbstractButton button(String text) throws Exception {
		for (Component c : components(AbstractButton.class))
			if (((AbstractButton) c).getText().equals(text))
				return (AbstractButton) c;
		throw new AssertionError("no button " + text);
	}

	public static void click(String text) throws Exception {
		AbstractButton b = button(text);
		// invokeAndWait returns only after the click is handled on the event thread.
		SwingUtilities.invokeAndWait(b::doClick);
	}
}
