/*
 * Converts a recorded sensor log into CSV files, one per node in CommManager's node list. main
 * opens the log through FileParser and sets every per-node counter to -1. It then alternates
 * updateDataset, which advances the parser up to 30 entries, and saveData, which appends each
 * node's converted values, until the parser signals the end. Per-node state sits in static arrays
 * indexed by the node's position in the list: an open writer, the last sequence number and a
 * running record number.
 */
package lansania.modulemanager.analyse;

import lansania.modulemanager.CommManager;
import lansania.modulemanager.FileParser;
import lansania.modulemanager.sensor.SensorNode;
import lansania.modulemanager.vo.ConvertedValueSetVO;

import java.io.FileWriter;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Writes a log file into CSV files, one per sensor node.
 */
public class DataWriter {
	// Log4j logger definition
	private static Logger log = Logger.getLogger(DataWriter.class.getName());
	/**
	 * saveData indexes the arrays by list position, so the node list must hold at most 256 nodes.
	 */
	private static int MAX_NODE_NUMBERS = 256; // one per node id (a byte)
	private static FileParser mParser;
	private static String mLogFilename;
	private static int mEndOfFileFlag = 0;
	private static FileWriter[] mWriters = new FileWriter[MAX_NODE_NUMBERS];
	private static int[] mRecNumbers = new int[MAX_NODE_NUMBERS]; // used in
																	// tagging
																	// lost
																	// data.
	private static int[] mSeqNumbers = new int[MAX_NODE_NUMBERS]; // used in
																	// tagging
																	// lost
																	// data.

	// Update the data set information
	private static void updateDataset() {
		final int lineCount = 30;
		for (int i = 0; i < lineCount; i++) {
			// Any nonzero result from getNext counts as end of input; main still runs one more
			// saveData before leaving its loop.
			if (mParser.getNext() != 0) {
				mEndOfFileFlag = 1;
				break;
			}
		}
	}

	/**
	 * Writes the converted values of every node into its CSV file; lost
	 * records are written as zero rows with a negative record number.
	 */
	private static void saveData() {
		Vector nodes = CommManager.getManager().getNodeList();

		if (nodes.size() == 0)
			return;

		for (int i = 0; i < nodes.size(); i++)

		{
			// Each writer opens once and writes its header only then. A failure to open returns
			// from the whole pass, skipping the nodes after it.
			if (mWriters[i] == null) {
				try {
					mWriters[i] = new FileWriter(mLogFilename + "."
							+ Integer.toString(((SensorNode) nodes.get(i)).getNodeId())
							+ ".csv");
					mWriters[i]
							.write("16201_x_acc, 16201_y_acc, 16201_x_inc, 16201_y_inc, 335_x, 335_y, 335_z,recNo\n");
				} catch (Exception e) {
					log.error("error open log file for:" + mLogFilename + "."
							+ Integer.toString(((SensorNode) nodes.get(i)).getNodeId())
							+ ".csv; " + e);
					return;
				}

			}

			// Sets from sensor 0 and sensor 1 are paired by index j, so sensor 1 needs at least as
			// many sets as sensor 0.
			Vector dataFor16201 = ((SensorNode) nodes.get(i)).getSensor(0).getConvertedValueSet();
			Vector dataFor335 = ((SensorNode) nodes.get(i)).getSensor(1).getConvertedValueSet();
			if (dataFor16201.size() > 0) {
				try {
					for (int j = 0; j < dataFor16201.size(); j++) {
						int newSeq = ((ConvertedValueSetVO) dataFor16201.get(j))
								.getSequenceNumber();
						int tmpNewSeq = newSeq;
						// -1 means the node has no record yet, so its first set starts both
						// counters at that sequence number.
						if (mRecNumbers[i] == -1) {
							mRecNumbers[i] = newSeq;
							mSeqNumbers[i] = newSeq;
						} else {
							// check sequence number

							if (mSeqNumbers[i] > 60000 && newSeq < 5000) { // sequence
																			// number
																			// wrapped
								tmpNewSeq += 65536;
							}

							// With a wrap, last 65534 and new 2 give 65538, so sequence numbers
							// 65535 to 65537 count as three lost records.
							if (tmpNewSeq <= mSeqNumbers[i]) { // repeat or
																// delay data
																// received,
																// just ignore
																// it
								log.error("重复或迟到数据。nodeid:"
										+ ((SensorNode) nodes.get(i)).getNodeId()
										+ "seqNo:" + newSeq);
								// A repeated or late set is skipped, and neither counter changes.
								continue;
							} else if (tmpNewSeq > mSeqNumbers[i] + 1) { // lost
																			// data
								for (int k = (mSeqNumbers[i] + 1); k < tmpNewSeq; k++) {
									// Each lost record takes a record number and becomes six zero
									// rows tagged with it negated, such as -5.1 to -5.6.
									mRecNumbers[i]++;
									for (int m1 = 0; m1 < 6; m1++) {
										mWriters[i]
												.write("0,0,0,0,0,0,0,"
														+ Integer
																.toString(-mRecNumbers[i])
														+ "." + Integer.toString(m1 + 1) + "\n");
									}
								}

							} // else all right;

							mRecNumbers[i]++;
							// The raw value is kept, so after a wrap the next comparison uses
							// small numbers again.
							mSeqNumbers[i] = newSeq;

						}

						float[] value1 = ((ConvertedValueSetVO) dataFor16201.get(j))
								.getValues();
						float[] value2 = ((ConvertedValueSetVO) dataFor335.get(j))
								.getValues();
						// A set holds six samples: four floats each from sensor 0 and three from
						// sensor 1. Rows are tagged recNo.1 to recNo.6.
						for (int m = 0; m < 6; m++) {
							mWriters[i].write(Float.toString(value1[m * 4]) + ","
									+ Float.toString(value1[m * 4 + 1]) + ","
									+ Float.toString(value1[m * 4 + 2]) + ","
									+ Float.toString(value1[m * 4 + 3]) + ",");
							mWriters[i].write(Float.toString(value2[m * 3]) + ","
									+ Float.toString(value2[m * 3 + 1]) + ","
									+ Float.toString(value2[m * 3 + 2]) + ","
									+ Integer.toString(mRecNumbers[i]) + "."
									+ Integer.toString(m + 1) + "\n");
						}

					}

					// A write error logs and continues with the next node, and the counters may
					// already have moved.
					mWriters[i].flush();

				} catch (Exception e) {
					log.error("error in writing:" + e);
				}

			}
		}

	}

	/**
	 * Starting point of the application.
	 * 
	 */
	public static void main(String[] args) {

		if (args.length < 1) {
			System.out.println("Usage: java lansania.modulemanager.analyse.DataWriter <log file name> ");
			return;
		}

		// initialize data module
		CommManager.getManager();

		// open the log file
		mParser = new FileParser();
		try {
			mParser.open(args[0]);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		mLogFilename = args[0];

		// init record no.
		for (int i = 0; i < MAX_NODE_NUMBERS; i++) {
			mRecNumbers[i] = -1;
			mSeqNumbers[i] = -1;
		}

		System.out.println("init success.");
		while (mEndOfFileFlag == 0) {
			updateDataset();
			saveData();
		}

		try {
			// All closes share one try, so the first failure stops the closes after it.
			for (int j = 0; j < MAX_NODE_NUMBERS; j++)
				if (mWriters[j] != null)
					mWriters[j].close();
		} catch (Exception ex) {
		}

	}

}
