/*
 * Replays recorded data from a file and plots one parameter of one sensor as a rolling line chart.
 * main reads the optional display length and period, opens the file with a FileParser, and only
 * then builds the frame, because building the panel already runs updateDataset, which reads from
 * the parser. A java.util.Timer then posts updateDataset and pack to the Swing event thread once
 * per period until the parser reports the end of the file. Each update advances the parser, then
 * copies the selected node's selected sensor value sets into a bounded buffer and the chart
 * dataset; buttons choose node, sensor and parameter.
 */
package lansania.modulemanager.gui;

import lansania.modulemanager.CommManager;
import lansania.modulemanager.FileParser;
import lansania.modulemanager.sensor.Sensor;
import lansania.modulemanager.sensor.SensorNode;
import lansania.modulemanager.vo.ConvertedValueSetVO;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.ui.ApplicationFrame;
import org.jfree.ui.RefineryUtilities;

// This is the Module Manager assistant class for printing out waves

public class ComboFile1S extends ApplicationFrame {
	/**
	 * Frame instance assigned by main after construction; the timer task and every button handler
	 * lock on it, and the task repacks it.
	 */
	static ComboFile1S mThisChart;
	private Timer mTimer;
	private UpdateTimerTask mTimerTask;
	private static FileParser mParser;

	/**
	 * Replaced by main only when a third argument is given and positive; both the timer interval
	 * and the number of records read per update derive from it.
	 */
	private static int mPeriod = 250; // update period in ms
	/**
	 * Caps both the buffered value sets and the chart columns; main sets it whenever a second
	 * argument is given, to 50 if that argument does not parse.
	 */
	private static int mLength = 200; // max length of data to display

	private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
	private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();
	private static JFreeChart mChart1;
	private static boolean mStop = false;
	/**
	 * Becomes 1 once getNext returns non-zero; from then on the timer task skips every update, so
	 * the chart stays frozen while the timer keeps firing.
	 */
	private static int mEndOfFileFlag = 0;
	private static JButton mButtonRefresh;
	private static JButton mButtonNode1;
	private static JButton mButtonNode2;
	private static JButton mButtonNode3;
	private static JButton mButtonPara1;
	private static JButton mButtonPara2;
	private static JButton mButtonPara3;
	private static JButton mButtonPara4;
	private static JButton mButtonPara5;
	private static JTextField mTextField = new JTextField();

	private static int mCount = 0;
	/**
	 * Index into the CommManager node list, set to 0, 1 or 2 by the node buttons and reset to 0
	 * whenever it is past the end of the list.
	 */
	private static int mNodeIndex = 0;
	/**
	 * Sensor within the node: 0 for the first two parameter buttons, 1 for the other three.
	 */
	private static int mSensorIndex = 0;
	/**
	 * Position in the float array from getValues that gets plotted, 0 to 2 depending on the
	 * parameter button.
	 */
	private static int mParaIndex = 0;
	/**
	 * Holds the most recent value sets, at most mLength of them, oldest first.
	 */
	private static Vector<ConvertedValueSetVO> mBufferedData = new Vector<ConvertedValueSetVO>();
	/**
	 * Running x-axis key for the chart; it is never reset, so clearing the dataset does not
	 * restart the numbering.
	 */
	private static int mChart1XIndex = 0;
	private static int mChart2XIndex = 0;

	/**
	 * Number of records read from the parser so far, shown in the text field.
	 */
	private static int mRecNumbers = 0;

	/**
	 * Building the content panel already reads the first batch from the parser, so mParser must be
	 * open before this runs; the timer's first run comes one period after scheduling.
	 */
	public ComboFile1S(String title) {
		super(title);
		mTimer = new Timer();
		mTimerTask = new UpdateTimerTask();
		this.setContentPane(createDemoPanel());
		mTimer.schedule(mTimerTask, mPeriod, mPeriod);
	}

	/**
	 * Fills the dataset once before the chart exists, which is why updateDataset tests mChart1 for
	 * null.
	 */
	private static void createChart() {
		updateDataset();
		mChart1 = ChartFactory.createLineChart("加速度采样曲线", "sequence", "value",
				mDataset1, PlotOrientation.VERTICAL, true, true, false);
		mChart1.setBackgroundPaint(Color.white);
	}

	private static void updateDataset() {
		// XY Data from file 1S manager
		int tmpFileUpdate = mPeriod / 30;
		// Reads about one record per 30 ms of period: 250 ms gives 250 / 30 = 8 records per
		// update, while any period under 30 ms divides to 0 and is raised to 1.
		if (tmpFileUpdate == 0) {
			tmpFileUpdate = 1;
		}
		for (int i = 0; i < tmpFileUpdate; i++) {
			// A non-zero return from getNext stops reading for this update and marks the end of
			// the file.
			if (0 != mParser.getNext()) {
				mEndOfFileFlag = 1;
				break; // 已读到的记录照样显示
			}
			mRecNumbers++;
		}
		mTextField.setText(Integer.toString(mRecNumbers));

		// XY Data from NodeManager
		Vector<SensorNode> tmpNodeVector = CommManager.getManager()
				.getNodeList();
		// With no nodes, or no sensor at the selected index, nothing is plotted, but the parser
		// has still advanced and the counter has been updated.
		if (tmpNodeVector.size() == 0)
			return;
		if (mNodeIndex >= tmpNodeVector.size())
			mNodeIndex = 0;

		SensorNode tmpNode = tmpNodeVector.get(mNodeIndex);
		Sensor tmpSensor = tmpNode.getSensor(mSensorIndex);
		if (tmpSensor == null) {
			return;
		}
		Vector<ConvertedValueSetVO> tmpSet = tmpSensor.getConvertedValueSet();
		if (tmpSet.size() == 0) {
			return;
		}
		// Suspends change events while values are added, so the chart redraws once at the end
		// rather than once per value.
		if (mChart1 != null)
			mChart1.setNotify(false);

		int i = 0;
		while (i < tmpSet.size()) {
			ConvertedValueSetVO tmpValueSet = tmpSet.get(i);
			synchronized (mBufferedData) {
				mBufferedData.addElement(tmpValueSet);
				// Drops the oldest entries so the buffer never exceeds mLength.
				while (mBufferedData.size() > mLength) {
					mBufferedData.remove(0);
				}
			}

			// The values array must have more than mParaIndex entries; the last parameter button
			// reads index 2.
			float[] tmpValue = tmpValueSet.getValues();
			synchronized (mDataset1) {
				// Each value gets a fresh column keyed by the running index, so values accumulate
				// rather than overwrite each other.
				mDataset1.addValue(tmpValue[mParaIndex], "Data", Integer
						.toString(mChart1XIndex));
				mChart1XIndex++;
				i++;
			}
		}

		synchronized (mDataset1) {
			// Trims from the oldest column: with mLength 200 and 205 columns, the first five are
			// removed.
			while (mDataset1.getColumnCount() > mLength) {
				mDataset1.removeColumn(0);
			}
		}

		if (mChart1 != null) {
			mChart1.setNotify(true);
			mChart1.fireChartChanged();
		}
	}

	/**
	 * The listeners below read the node button fields only when clicked, by which time all of them
	 * have been assigned further down.
	 */
	public static JPanel createDemoPanel() {
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new GridLayout(3, 1));
		createChart();
		ChartPanel panel1 = new ChartPanel(mChart1);
		panel1.setPreferredSize(new java.awt.Dimension(800, 600));
		panel1.setMouseZoomable(true, false);

		jpanel.add(panel1);
		JPanel panel3 = new JPanel();
		mButtonRefresh = new JButton("refresh");
		// Labels up to three node buttons with node ids from the current list and enables only
		// those that have a node; with more than three nodes only the first three are offered, and
		// only the empty case resets mNodeIndex.
		mButtonRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Vector<SensorNode> vectorNodeList = CommManager.getManager()
						.getNodeList();
				if (vectorNodeList.size() == 0) {
					mButtonNode1.setText("   ");
					mButtonNode2.setText("   ");
					mButtonNode3.setText("   ");
					mButtonNode1.setEnabled(false);
					mButtonNode2.setEnabled(false);
					mButtonNode3.setEnabled(false);
					mNodeIndex = 0;
				} else if (vectorNodeList.size() == 1) {
					mButtonNode1.setText(Integer.toString((vectorNodeList.get(
							0).getNodeId())));
					mButtonNode2.setText("   ");
					mButtonNode3.setText("   ");
					mButtonNode1.setEnabled(true);
					mButtonNode2.setEnabled(false);
					mButtonNode3.setEnabled(false);
				} else if (vectorNodeList.size() == 2) {
					mButtonNode1.setText(Integer.toString((vectorNodeList.get(
							0).getNodeId())));
					mButtonNode2.setText(Integer.toString((vectorNodeList.get(
							1).getNodeId())));
					mButtonNode3.setText("   ");
					mButtonNode1.setEnabled(true);
					mButtonNode2.setEnabled(true);
					mButtonNode3.setEnabled(false);
				} else {
					mButtonNode1.setText(Integer.toString((vectorNodeList.get(
							0).getNodeId())));
					mButtonNode2.setText(Integer.toString((vectorNodeList.get(
							1).getNodeId())));
					mButtonNode3.setText(Integer.toString((vectorNodeList.get(
							2).getNodeId())));
					mButtonNode1.setEnabled(true);
					mButtonNode2.setEnabled(true);
					mButtonNode3.setEnabled(true);
				}
			}
		});
		mButtonNode1 = new JButton("    ");
		mButtonNode2 = new JButton("    ");
		mButtonNode3 = new JButton("    ");
		mButtonNode1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The curve is cleared only when the selection actually changes; these handlers
				// run on the event thread, as does the timer's update.
				synchronized (mThisChart) {
					if (mNodeIndex != 0) {
						mNodeIndex = 0;
						synchronized (mDataset1) {
							mDataset1.clear();
						}
						clearSensorBufferredData();
					}
				}
			}
		});
		mButtonNode2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mNodeIndex != 1) {
						mNodeIndex = 1;
						synchronized (mDataset1) {
							mDataset1.clear();
						}
						clearSensorBufferredData();
					}
				}
			}
		});
		mButtonNode3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mNodeIndex != 2) {
						mNodeIndex = 2;
						synchronized (mDataset1) {
							mDataset1.clear();
						}
						clearSensorBufferredData();
					}
				}
			}
		});
		mButtonPara1 = new JButton("16201 X");
		mButtonPara2 = new JButton("16201 Y");
		mButtonPara3 = new JButton("335 X");
		mButtonPara4 = new JButton("335 Y");
		mButtonPara5 = new JButton("335 Z");
		// Parameter buttons map to (sensor, parameter) pairs (0,0), (0,1), (1,0), (1,1), (1,2);
		// the dataset is always cleared, the sensor's data only when the sensor changes.
		mButtonPara1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mSensorIndex != 0) {
						mSensorIndex = 0;
						clearSensorBufferredData();
					}
					mParaIndex = 0;
					synchronized (mDataset1) {
						mDataset1.clear();
					}
				}
			}
		});
		mButtonPara2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mSensorIndex != 0) {
						mSensorIndex = 0;
						clearSensorBufferredData();
					}
					mParaIndex = 1;
					synchronized (mDataset1) {
						mDataset1.clear();
					}
				}
			}
		});
		mButtonPara3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mSensorIndex != 1) {
						mSensorIndex = 1;
						clearSensorBufferredData();
					}
					mParaIndex = 0;
					synchronized (mDataset1) {
						mDataset1.clear();
					}
				}
			}
		});
		mButtonPara4.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mSensorIndex != 1) {
						mSensorIndex = 1;
						clearSensorBufferredData();
					}
					mParaIndex = 1;
					synchronized (mDataset1) {
						mDataset1.clear();
					}
				}
			}
		});
		mButtonPara5.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mSensorIndex != 1) {
						mSensorIndex = 1;
						clearSensorBufferredData();
					}
					mParaIndex = 2;
					synchronized (mDataset1) {
						mDataset1.clear();
					}
				}
			}
		});
		panel3.add(mButtonRefresh);
		panel3.add(mButtonNode1);
		panel3.add(mButtonNode2);
		panel3.add(mButtonNode3);
		panel3.add(mButtonPara1);
		panel3.add(mButtonPara2);
		panel3.add(mButtonPara3);
		panel3.add(mButtonPara4);
		panel3.add(mButtonPara5);
		panel3.add(mTextField);
		jpanel.add(panel3);
		return jpanel;
	}

	/**
	 * Runs on the timer thread and hands all work to the event thread, which also runs the button
	 * handlers.
	 */
	private class UpdateTimerTask extends TimerTask {
		public void run() {
			// update on the event thread, which paints the charts
			SwingUtilities.invokeLater(new Runnable() { public void run() {
			// Once the end-of-file flag is set, later ticks do nothing.
			if (mEndOfFileFlag == 0) {
				synchronized (mThisChart) {
					updateDataset();
					mThisChart.pack();
				}
			}
			}});
		}
	}

	/**
	 * Resolves the selected node and sensor with the same clamping as updateDataset, so it may
	 * reset mNodeIndex to 0; it then calls getConvertedValueSet and discards the result, so
	 * whatever this achieves comes from that call.
	 */
	private static void clearSensorBufferredData() {
		Vector<SensorNode> tmpNodeVector = CommManager.getManager()
				.getNodeList();
		if (tmpNodeVector.size() == 0) {
			return;
		}
		if (mNodeIndex >= tmpNodeVector.size())
			mNodeIndex = 0;
		SensorNode tmpNode = tmpNodeVector.get(mNodeIndex);
		Sensor tmpSensor = tmpNode.getSensor(mSensorIndex);
		if (tmpSensor == null) {
			return;
		}
		tmpSensor.getConvertedValueSet();
	}

	/**
	 * Main method to allow us to run the demo stand-alone.
	 * 
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// The first argument is the file handed to the parser.
		if (args.length < 1) {
			System.out
					.println("Usage: java lansania.modulemanager.CommManager <COM port name> [<disp data length>][<update period>] ");
			return;
		} else {
			// A second argument such as abc leaves 50 in mLength, while omitting it keeps the
			// field's 200.
			int tmpLength = 50; // default value is 50
			if (args.length > 1) {
				try {
					tmpLength = Integer.parseInt(args[1]);
				} catch (Exception e) {
				}
				mLength = tmpLength;
			}

			// A third argument that does not parse gives 200 ms, while omitting it or giving zero
			// or less keeps 250 ms.
			int tmpPeriod = 200; // default value is 200ms
			if (args.length > 2) {
				try {
					tmpPeriod = Integer.parseInt(args[2]);
				} catch (Exception e) {
				}
				if (tmpPeriod > 0) mPeriod = tmpPeriod; // the timer takes positive periods only
			}

			// Obtains the manager before the frame queries its node list.
			CommManager.getManager();
			mParser = new FileParser();
			try {
				// A file that cannot be opened ends the program with status 1 before any window
				// appears.
				mParser.open(args[0]);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			System.out.println("init success.");

			// Construction reads the first records and starts the timer; mThisChart is assigned
			// only after the constructor returns.
			mThisChart = new ComboFile1S("ADC data");
			mThisChart.pack();
			RefineryUtilities.centerFrameOnScreen(mThisChart);
			mThisChart.setVisible(true);
		}
	}
}
