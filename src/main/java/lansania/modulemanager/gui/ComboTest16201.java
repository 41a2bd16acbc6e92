/*
 * Plots the first two values of sensor 0 of one node as two rolling line charts, labelled X and Y.
 * main connects the CommController to the port named by the first argument, passing the
 * CommManager, then builds the frame. A java.util.Timer posts updateDataset and pack to the Swing
 * event thread every period. Each update reads the converted value sets from CommManager's node
 * list, puts element 0 into the X dataset and element 1 into the Y dataset, keyed by sequence
 * number, and trims both to mLength columns. Refresh and three node buttons pick which node is
 * shown.
 */
package lansania.modulemanager.gui;

import lansania.modulemanager.CommManager;
import lansania.modulemanager.sensor.Sensor;
import lansania.modulemanager.sensor.SensorNode;
import lansania.modulemanager.vo.ConvertedValueSetVO;
import lansania.serial.moduleinterface.CommController;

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

public class ComboTest16201 extends ApplicationFrame {
	/**
	 * Frame instance assigned by main; the timer task repacks it on each tick.
	 */
	static ComboTest16201 mThisChart;
	private Timer mTimer;
	private UpdateTimerTask mTimerTask;

	/**
	 * Replaced by main only when a third argument is given and positive.
	 */
	private static int mPeriod = 250; // update period in ms
	private static int mLength = 200; // max length of data to display

	private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
	private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();
	private static JFreeChart mChart1;
	private static JFreeChart mChart2;
	private static boolean mStop = false;
	private static JButton mButtonRefresh;
	private static JButton mButtonNode1;
	private static JButton mButtonNode2;
	private static JButton mButtonNode3;
	private static JTextField mTextField;

	private static int mCount = 0;
	/**
	 * Selected position in the node list, reset to 0 when past the end.
	 */
	private static int mNodeIndex = 0;

	/**
	 * Building the panel already calls updateDataset once; the timer's first run comes one period
	 * after scheduling.
	 */
	public ComboTest16201(String title) {
		super(title);
		mTimer = new Timer();
		mTimerTask = new UpdateTimerTask();
		this.setContentPane(createDemoPanel());
		mTimer.schedule(mTimerTask, mPeriod, mPeriod);
	}

	/**
	 * updateDataset runs before either chart exists, hence its null checks.
	 */
	private static void createChart() {
		updateDataset();
		mChart1 = ChartFactory.createLineChart("加速度采样曲线(16201 X)", "sequence",
				"value", mDataset1, PlotOrientation.VERTICAL, true, true, false);
		mChart1.setBackgroundPaint(Color.white);
		mChart2 = ChartFactory.createLineChart("加速度采样曲线(16201 Y)", "sequence",
				"value", mDataset2, PlotOrientation.VERTICAL, true, true, false);
		mChart2.setBackgroundPaint(Color.white);
	}

	private static void updateDataset() {
		Vector<SensorNode> tmpNodeVector = CommManager.getManager()
				.getNodeList();
		if (tmpNodeVector.size() == 0)
			return;
		if (mNodeIndex >= tmpNodeVector.size())
			mNodeIndex = 0;
		SensorNode tmpNode = tmpNodeVector.get(mNodeIndex);
		// Only sensor 0 is read, and its values arrays must hold at least two entries.
		Sensor tmpSensor = tmpNode.getSensor(0);
		if (tmpSensor == null) {
			return;
		}
		Vector<ConvertedValueSetVO> tmpSet = tmpSensor.getConvertedValueSet();
		if (tmpSet.size() == 0) {
			return;
		}

		// Both charts stop reacting to changes until every value is added, so each redraws once
		// per update.
		if (mChart1 != null)
			mChart1.setNotify(false);
		if (mChart2 != null)
			mChart2.setNotify(false);

		for (int i = 0; i < tmpSet.size(); i++) {
			ConvertedValueSetVO tmpValueSet = tmpSet.get(i);
			float[] tmpValue = tmpValueSet.getValues();
			 // Columns are keyed by sequence number, so a value set whose sequence number is
			 // already shown replaces that column's value instead of adding a column.
			 mDataset1.addValue(tmpValue[0], "X", Integer.toString(tmpValueSet.getSequenceNumber()));
			 mDataset2.addValue(tmpValue[1], "Y",Integer.toString(tmpValueSet.getSequenceNumber()));
			 // Trimming inside the loop keeps each dataset at most mLength columns, dropping the
			 // oldest: with mLength 50, the 51st distinct sequence number removes the first.
			 while (mDataset1.getColumnCount() > mLength) {
				 mDataset1.removeColumn(0);
			 }
			
			 while (mDataset2.getColumnCount() > mLength) {
			 mDataset2.removeColumn(0);
			 }
		}
		if (mChart1 != null) {
			mChart1.setNotify(true);
			mChart1.fireChartChanged();
		}
		if (mChart2 != null) {
			mChart2.setNotify(true);
			mChart2.fireChartChanged();
		}
	}

	/**
	 * Three rows hold the two charts and the button row.
	 */
	public static JPanel createDemoPanel() {
		JPanel jpanel = new JPanel();
		jpanel.setLayout(new GridLayout(3, 1));
		createChart();
		ChartPanel panel1 = new ChartPanel(mChart1);
		panel1.setPreferredSize(new java.awt.Dimension(800, 300));
		panel1.setMouseZoomable(true, false);
		ChartPanel panel2 = new ChartPanel(mChart2);
		panel2.setPreferredSize(new java.awt.Dimension(800, 300));
		panel2.setMouseZoomable(true, false);

		jpanel.add(panel1);
		jpanel.add(panel2);
		JPanel panel3 = new JPanel();
		mTextField = new JTextField();
		mButtonRefresh = new JButton("refresh");
		// Labels up to three node buttons with node ids and enables only those that have a node;
		// only an empty list resets mNodeIndex.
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
		// Node buttons clear both datasets on every click, even when the node does not change.
		mButtonNode1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mNodeIndex = 0;
				mDataset1.clear(); mDataset2.clear(); // 换节点时清掉旧节点的曲线
			}
		});
		mButtonNode2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mNodeIndex = 1;
				mDataset1.clear(); mDataset2.clear();
			}
		});
		mButtonNode3.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				mNodeIndex = 2;
				mDataset1.clear(); mDataset2.clear();
			}
		});
		panel3.add(mButtonRefresh);
		panel3.add(mButtonNode1);
		panel3.add(mButtonNode2);
		panel3.add(mButtonNode3);
		panel3.add(mTextField);
		jpanel.add(panel3);
		return jpanel;
	}

	/**
	 * Runs on the timer thread on every tick and hands the update to the event thread, which also
	 * runs the button handlers.
	 */
	private class UpdateTimerTask extends TimerTask {
		public void run() {
			// update on the event thread, which paints the charts
			SwingUtilities.invokeLater(new Runnable() { public void run() {
			updateDataset();
			mThisChart.pack();
			}});
		}
	}

	/**
	 * Main method to allow us to run the demo stand-alone.
	 * 
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		if (args.length < 1) {
			System.out
					.println("Usage: java lansania.modulemanager.CommManager <COM port name> [<disp data length>][<update period>] ");
			return;
		} else {
			// A second argument that does not parse gives 50; omitting it keeps 200.
			int tmpLength = 50; // default value is 50
			if (args.length > 1) {
				try {
					tmpLength = Integer.parseInt(args[1]);
				} catch (Exception e) {
				}
				mLength = tmpLength;
			}

			// A third argument that does not parse gives 200 ms; omitting it or giving zero or
			// less keeps 250 ms.
			int tmpPeriod = 200; // default value is 200ms
			if (args.length > 2) {
				try {
					tmpPeriod = Integer.parseInt(args[2]);
				} catch (Exception e) {
				}
				if (tmpPeriod > 0) mPeriod = tmpPeriod; // the timer takes positive periods only
			}

			CommManager cm = CommManager.getManager();
			// Any failure to connect prints the stack trace and exits with status 1 before the
			// window opens.
			try {
				CommController cc = CommController.getController();
				cc.connect(args[0], cm);
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(1);
			}
			System.out.println("init success.");

			// Construction reads the node list once and starts the timer; mThisChart is assigned
			// only after it returns.
			mThisChart = new ComboTest16201("ADC data");
			mThisChart.pack();
			RefineryUtilities.centerFrameOnScreen(mThisChart);
			mThisChart.setVisible(true);
		}
	}
}
