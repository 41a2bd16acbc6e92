/*
 * Plots a live line chart of one value taken from one sensor on one node, read from the node list
 * that CommManager keeps. main connects the serial controller to CommManager and then builds the
 * frame. The constructor builds the panel and starts a Timer, and every mPeriod ms that Timer
 * queues updateDataset on the Swing event thread. updateDataset appends the chosen element of each
 * converted value set as a new column of mDataset1 and trims the dataset to mLength columns.
 * Buttons choose the node, sensor and parameter indexes; all of this state is static and shared,
 * and both the update and the selection handlers lock on mThisChart.
 */
package lansania.modulemanager.gui;

import lansania.modulemanager.CommManager;
import lansania.modulemanager.sensor.Sensor;
import lansania.modulemanager.sensor.SensorNode;
import lansania.modulemanager.vo.ConvertedValueSetVO;
import lansania.serial.moduleinterface.CommController;

import java.awt.Color;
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

/**
 * Frame that holds the chart and the selection buttons; main keeps its single instance in
 * mThisChart.
 */
public class Combo4 extends ApplicationFrame {
	static Combo4 mThisChart;
	private Timer mTimer = new Timer();
	private UpdateTimerTask mTimerTask = new UpdateTimerTask();

	/**
	 * Milliseconds used both as the timer's first delay and as its repeat interval; the third
	 * command-line argument can replace it.
	 */
	private static int mPeriod = 250;

	/**
	 * Most columns kept in mDataset1; the second command-line argument replaces it, and text that
	 * fails to parse gives 50.
	 */
	private static int mLength = 200;
	/**
	 * mDataset1 is the plotted dataset; each selection button clears mDataset2 along with it.
	 */
	private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
	private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();

	private static JFreeChart mChart1;
	private static boolean mStop = false;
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

	// index for choosing node and chart
	private static int mNodeIndex = 0;
	private static int mSensorIndex = 0;
	private static int mParaIndex = 0;
	/**
	 * Running column key, never reset when the dataset is cleared, so keys keep growing: after 250
	 * values with mLength 200 the columns are "50" to "249".
	 */
	private static int mChart1XIndex = 0;
	private static int mChart2XIndex = 0;
	private static int mRecNumbers = 0;

	public Combo4(final String title) {
		super(title);

		setContentPane(createDemoPanel());

		mTimer.schedule(mTimerTask, mPeriod, mPeriod);
	}

	private class UpdateTimerTask extends TimerTask {
		@Override
		public void run() {
			// update on the event thread, which paints the charts
			SwingUtilities.invokeLater(new Runnable() { public void run() {
			// The lock stops a button handler from changing the indexes or clearing the dataset
			// midway through an update; main assigns mThisChart only after the constructor has
			// scheduled this task.
			synchronized (mThisChart) {
				updateDataset();
				mThisChart.pack();
			}
			}});
		}
	}

	private static void createChart() {
		// Runs before mChart1 exists, so updateDataset's null checks skip the notify calls on this
		// first pass.
		updateDataset();
		// The three flags ask for a legend and tooltips and no URLs.
		mChart1 = ChartFactory.createLineChart("加速度采样曲线", "sequence", "value", mDataset1,
				PlotOrientation.VERTICAL, true, true, false);
		mChart1.setBackgroundPaint(Color.white);
	}

	private static void updateDataset() {
		// add value to data set;
		Vector vNodeList = CommManager.getManager().getNodeList();
		if (vNodeList.size() == 0)
			return;
		// If the node list has shrunk below the chosen index, plotting falls back to the first
		// node.
		if (mNodeIndex >= vNodeList.size())
			mNodeIndex = 0;
		Sensor sensor = ((SensorNode) vNodeList.get(mNodeIndex))
				.getSensor(mSensorIndex);
		if (sensor == null)
			return;
		Vector vSets = sensor.getConvertedValueSet();
		if (vSets.size() == 0)
			return;
		if (mChart1 != null) {
			// Change events are held back while values are added, so the chart redraws once at
			// fireChartChanged instead of after every value.
			mChart1.setNotify(false);
		}
		for (int i = 0; i < vSets.size(); i++) {
			ConvertedValueSetVO vo = (ConvertedValueSetVO) vSets.get(i);
			float[] values = vo.getValues();
			// A single series "Data" whose category key is the running index; mParaIndex is 0, 1
			// or 2 as set by the parameter buttons.
			mDataset1.addValue(values[mParaIndex], "Data", Integer
					.toString(mChart1XIndex));
			mChart1XIndex++;
			synchronized (mDataset1) {
				// Drops the oldest columns; with mLength 200 the 201st value removes column "0". A
				// length of 0 or less empties the dataset on every value.
				while (mDataset1.getColumnCount() > mLength) {
					mDataset1.removeColumn(0);
				}
			}
		}
		if (mChart1 != null) {
			mChart1.setNotify(true);
			mChart1.fireChartChanged();
		}
	}

	public static JPanel createDemoPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(3, 1));
		createChart();
		ChartPanel chartPanel1 = new ChartPanel(mChart1);
		chartPanel1.setPreferredSize(new java.awt.Dimension(800, 600));
		// Turns on drag zooming, drawing the zoom rectangle unfilled.
		chartPanel1.setMouseZoomable(true, false);
		panel.add(chartPanel1);

		JPanel buttonPanel = new JPanel();

		mButtonRefresh = new JButton("refresh");
		// Labels the three node buttons with the IDs of the first three nodes and disables the
		// unused ones; nodes past the third get no button. The listener uses mButtonNode1 to 3,
		// which are assigned below but exist before any click.
		mButtonRefresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Vector vNodeList = CommManager.getManager().getNodeList();
				if (vNodeList.size() == 0) {
					mButtonNode1.setText("   ");
					mButtonNode2.setText("   ");
					mButtonNode3.setText("   ");
					mButtonNode1.setEnabled(false);
					mButtonNode2.setEnabled(false);
					mButtonNode3.setEnabled(false);
					// Only the empty case resets the index; in the other cases updateDataset wraps
					// an out-of-range index to 0.
					mNodeIndex = 0;
				} else if (vNodeList.size() == 1) {
					mButtonNode1.setText(Integer
							.toString(((SensorNode) vNodeList.get(0))
									.getNodeId()));
					mButtonNode2.setText("   ");
					mButtonNode3.setText("   ");
					mButtonNode1.setEnabled(true);
					mButtonNode2.setEnabled(false);
					mButtonNode3.setEnabled(false);
				} else if (vNodeList.size() == 2) {
					mButtonNode1.setText(Integer
							.toString(((SensorNode) vNodeList.get(0))
									.getNodeId()));
					mButtonNode2.setText(Integer
							.toString(((SensorNode) vNodeList.get(1))
									.getNodeId()));
					mButtonNode3.setText("   ");
					mButtonNode1.setEnabled(true);
					mButtonNode2.setEnabled(true);
					mButtonNode3.setEnabled(false);
				} else {
					mButtonNode1.setText(Integer
							.toString(((SensorNode) vNodeList.get(0))
									.getNodeId()));
					mButtonNode2.setText(Integer
							.toString(((SensorNode) vNodeList.get(1))
									.getNodeId()));
					mButtonNode3.setText(Integer
							.toString(((SensorNode) vNodeList.get(2))
									.getNodeId()));
					mButtonNode1.setEnabled(true);
					mButtonNode2.setEnabled(true);
					mButtonNode3.setEnabled(true);
				}
			}
		});
		mButtonNode1 = new JButton("    ");
		mButtonNode2 = new JButton("    ");
		mButtonNode3 = new JButton("    ");

		// Does nothing when the node is already chosen. The index is set before
		// clearSensorBufferredData, so the buffer dropped is that of the newly chosen node's
		// sensor.
		mButtonNode1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				synchronized (mThisChart) {
					if (mNodeIndex != 0) {
						mNodeIndex = 0;
						synchronized (mDataset1) {
							mDataset1.clear();
						}
						synchronized (mDataset2) {
							mDataset2.clear();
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
						synchronized (mDataset2) {
							mDataset2.clear();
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
						synchronized (mDataset2) {
							mDataset2.clear();
						}
						clearSensorBufferredData();
					}
				}
			}
		});

		// Buttons 1 and 2 choose sensor 0 with parameters 0 and 1; buttons 3 to 5 choose sensor 1
		// with parameters 0, 1 and 2.
		mButtonPara1 = new JButton("16201 X");
		mButtonPara2 = new JButton("16201 Y");
		mButtonPara3 = new JButton("335 X");
		mButtonPara4 = new JButton("335 Y");
		mButtonPara5 = new JButton("335 Z");

		// Unlike the node buttons, these clear the datasets even when the choice is unchanged;
		// buffered values are dropped only when the sensor changes.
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
					synchronized (mDataset2) {
						mDataset2.clear();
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
					synchronized (mDataset2) {
						mDataset2.clear();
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
					synchronized (mDataset2) {
						mDataset2.clear();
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
					synchronized (mDataset2) {
						mDataset2.clear();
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
					synchronized (mDataset2) {
						mDataset2.clear();
					}
				}
			}
		});

		buttonPanel.add(mButtonRefresh);
		buttonPanel.add(mButtonNode1);
		buttonPanel.add(mButtonNode2);
		buttonPanel.add(mButtonNode3);
		buttonPanel.add(mButtonPara1);
		buttonPanel.add(mButtonPara2);
		buttonPanel.add(mButtonPara3);
		buttonPanel.add(mButtonPara4);
		buttonPanel.add(mButtonPara5);
		buttonPanel.add(mTextField);
		panel.add(buttonPanel);
		return panel;
	}

	/**
	 * Finds the sensor the same way updateDataset does, including the wrap to node 0, so it
	 * targets the sensor that the next update will read.
	 */
	private static void clearSensorBufferredData() {
		Vector vNodeList = CommManager.getManager().getNodeList();
		if (vNodeList.size() == 0)
			return;
		if (mNodeIndex >= vNodeList.size())
			mNodeIndex = 0;
		Sensor sensor = ((SensorNode) vNodeList.get(mNodeIndex))
				.getSensor(mSensorIndex);
		if (sensor == null)
			return;
		// fetching the converted values drains the sensor's buffer
		sensor.getConvertedValueSet();
	}

	public static void main(String[] args) {
		// The first argument is the COM port name and is required; the display length and update
		// period are optional.
		if (args.length < 1) {
			System.out
					.println("Usage: java lansania.modulemanager.CommManager <COM port name> [<disp data length>][<update period>] ");
			return;
		}

		if (args.length > 1) {
			int tempLength;
			try {
				tempLength = Integer.parseInt(args[1]);

			} catch (Exception e) {
				tempLength = 50;
			}
			mLength = tempLength;
		}
		if (args.length > 2) {
			int tempPeriod;
			try {
				tempPeriod = Integer.parseInt(args[2]);

			} catch (Exception e) {
				// A period that fails to parse becomes 200 instead of the 250 default; a value of
				// 0 or less keeps the current period.
				tempPeriod = 200;
			}
			if (tempPeriod > 0) mPeriod = tempPeriod; // the timer takes positive periods only
		}
		CommManager cm = CommManager.getManager();
		try {
			// If the connection fails, the process exits with status 1 before any window is built.
			CommController.getController().connect(args[0], cm);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("init success.");

		// The frame is built only after the connection is up; the timer started inside the
		// constructor first runs mPeriod ms later.
		mThisChart = new Combo4("ADC data");
		mThisChart.pack();
		RefineryUtilities.centerFrameOnScreen(mThisChart);
		mThisChart.setVisible(true);
	}
}
