/*
 * Replays recorded sensor records from a file and plots one selected channel twice: raw on the
 * upper chart and second-order filtered on the lower one. main reads the arguments, opens the
 * FileParser and builds the frame. The constructor lays out the panel and starts a timer whose
 * ticks run updateDataset on the event thread; each tick advances the parser, reads the selected
 * node's sensor values through CommManager, appends them and trims both datasets. All state is
 * static and shared by the tick and the button handlers, which change node, sensor and parameter
 * indexes while holding the lock on mThisChart.
 */
package lansania.modulemanager.gui;

import lansania.filter.SecondOrderFilter;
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

public class ComboFile extends ApplicationFrame
{
	static ComboFile mThisChart;
	
	/**
	 * One repeating task on its own timer thread; it only posts work to the event thread.
	 */
	private Timer mTimer      = new Timer();
	private UpdateTimerTask mTimerTask = new UpdateTimerTask();
	
	private static FileParser mParser;
	
	/**
	 * Tick period in milliseconds; it also sets how many records each tick reads. main overrides
	 * it only with a positive third argument.
	 */
	private static int mPeriod = 250;

	/**
	 * Maximum number of x columns kept in each dataset; older columns are dropped from the front.
	 */
	private static int mLength = 200;
	
	private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
	private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();
	
	private static JFreeChart mChart1, mChart2;
	private static boolean mStop = false;
	
	private static JButton    mButtonRefresh;
	private static JButton    mButtonNode1, mButtonNode2, mButtonNode3;
	private static JButton    mButtonPara1, mButtonPara2, mButtonPara3, mButtonPara4, mButtonPara5 ;
	private static JTextField mTextField = new JTextField();


  
	private static int   mCount = 0;
	private static int   mNodeIndex = 0, mSensorIndex = 0, mParaIndex = 0;
	/**
	 * Number of value sets kept in mBufferedData as input for the filter.
	 */
	private static int   mFilterLength = 200;
	/**
	 * Rolling window of whole value sets, not single channels, so a parameter change can reuse it.
	 */
	private static Vector<ConvertedValueSetVO> mBufferedData = new Vector<>();	
	
	/**
	 * Running column counters that give every added point a new column key; they are never reset,
	 * so keys stay unique after a clear.
	 */
	private static int mChart1XIndex = 0;
	private static int mChart2XIndex = 0;
	/**
	 * Count of records read so far, shown in mTextField.
	 */
	private static int mRecNumbers = 0;
	/**
	 * Set to 1 once the parser stops returning 0; later ticks then skip updating.
	 */
	private static int mEndOfFileFlag = 0;

    /** Creates a chart. */
	
    public ComboFile(final String title) 
    {
    	super(title);
        this.setContentPane(this.createDemoPanel());

        // The first run comes one period after construction. The task locks on mThisChart, which
        // main assigns once this constructor returns.
        mTimer.schedule(mTimerTask, mPeriod, mPeriod);
    }
    
    
    //用createLineChart生成两个chart
    private static void createChart()
    {
    	// Runs before either chart exists, which is why updateDataset checks mChart1 and mChart2
    	// for null. mParser must already be open here.
    	updateDataset();
    	
    	mChart1 = ChartFactory.createLineChart(
                "加速度采样曲线",
                "sequence",
                "value",
                mDataset1,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
            );

        mChart1.setBackgroundPaint(Color.white);
        
        
        mChart2 = ChartFactory.createLineChart(
                "加速度采样曲线(filter)",
                "sequence",
                "value",
                mDataset2,
                PlotOrientation.VERTICAL,
                true,
                true,
                false
            );

        mChart2.setBackgroundPaint(Color.white);
    }
    
    

    //更新内存和chart中的数据集    
    private static void updateDataset()
    {
    	//先从文本文件读数据进来
    	int lines = 0;
    	// Records read per tick scale with the period. With the default 250 that is 8; main's
    	// fallback of 200 gives 6; any period under 30 gives 0, which is raised to 1.
    	lines = mPeriod/30;//每次读取的记录数
    	if (lines==0) 
    		lines = 1;
    	
		for (int i=0;i<lines;i++)
		{
			// A return of 0 counts as one record read. Any other value ends the file for every
			// later tick.
			if (mParser.getNext() == 0)
			{
				mRecNumbers++;
			}
			else
			{
				mEndOfFileFlag = 1;
				break; // 已读到的记录照样显示
			}
		}
		mTextField.setText( Integer.toString(mRecNumbers) );
		
		//获取最新的转化后的数据集合，判断集合有效性
    	Vector nodeList = CommManager.getManager().getNodeList();
    	// With no nodes, no sensor, or no converted values, nothing is plotted, but the record
    	// count has already been updated.
    	if (nodeList.size()==0) return;
  
    	// Wraps a stale selection back to the first node when the node list has shrunk.
    	if (mNodeIndex>=nodeList.size()) mNodeIndex=0;
    	
    	SensorNode node = (SensorNode)nodeList.get(mNodeIndex);
    	
    	Sensor sensor = node.getSensor(mSensorIndex);
    	if (sensor==null) return;
    	
    	Vector convertedSet = sensor.getConvertedValueSet();
    	if (convertedSet.size()==0) return;
    	
    	// Turning notification off lets many addValue and removeColumn calls run without a redraw
    	// for each one; the two calls at the end redraw once.
    	if (mChart1 != null) mChart1.setNotify(false);
    	if (mChart2 != null) mChart2.setNotify(false);
    	
    	
    	//开始新一轮数据处理
    	for (int i=0; i<convertedSet.size(); i++)
    	{
    		//把最新数据存入临时集合mBufferedData中
    		ConvertedValueSetVO values = (ConvertedValueSetVO)convertedSet.get(i);
    		synchronized(mBufferedData)
    		{
    			// FIFO window: append the newest set, then drop from the front until at most
    			// mFilterLength sets remain.
    			mBufferedData.addElement(values);// 新元素，先进队列
    			while( mBufferedData.size() > mFilterLength) // 超过缓冲区大小，从前面删除
    			{
    				mBufferedData.remove(0);
    			}
			}
    		    		
    		//把最新的一个数据打入dataset：mDataset1
    		float values_array[] = values.getValues();		
    		// The values array is read as six equal groups, and mParaIndex picks one slot inside
    		// each group. For 18 values the offset is 3, so mParaIndex 1 reads indices 1, 4, 7,
    		// 10, 13 and 16, and each value becomes its own column.
    		int offset = values_array.length/6;//得每个传感器有多少方向的变量
    		
    		synchronized (mDataset1) 
    		{
				for (int j=0;j<6;j++)
				{
					// The series key encodes the selection as mSensorIndex*2+mParaIndex+1, giving
					// 1 and 2 for sensor 0 and 3, 4 and 5 for sensor 1.
					mDataset1.addValue(
							values_array[j*offset+mParaIndex], 
							Integer.toString(mSensorIndex*2+mParaIndex+1),
							Integer.toString(mChart1XIndex) ); 
					mChart1XIndex++;
				}
			}   		
    	}
    	
    	//丢掉已经显示过的过早的数据，保持数据集大小不变
    	synchronized (mDataset1) 
    	{
			// Each value set adds six columns. With mLength 200, the chart therefore shows the
			// most recent 200 raw points.
			while ( mDataset1.getColumnCount()>mLength )
			{
				mDataset1.removeColumn(0);
			}
		}
		
		
    	//增加filter处理部分
    	double[]    dInbuf       = new double[mBufferedData.size()*6];
    	// Flattens the whole buffer in the same six-per-set order as the raw chart, so filter
    	// input and plotted raw values line up. The current mParaIndex is applied here, so a
    	// buffer filled under another parameter still yields the right channel.
    	for (int j=0; j<mBufferedData.size(); j++) 
    	{
    		ConvertedValueSetVO tempSet = mBufferedData.get(j);
    		float[] tempValues = tempSet.getValues();
    		int offset = tempValues.length/6;
    		for (int k=0;k<6;k++)
    		{
    			dInbuf[j*6+k] = tempValues[k*offset+mParaIndex];
    		}		
		}
    	
    	SecondOrderFilter filter = new SecondOrderFilter();
    	// The filter runs over the whole window every tick, so each new output is computed with up
    	// to mFilterLength sets of history.
    	double[] dOutput = filter.SecondOrder(dInbuf,5, 0.006, 1);
    	//把最新的一组数据打入dataset：mDataset2
    	synchronized (mDataset2) 
		{
			int i, j;
			for (j=0;j<convertedSet.size()*6;j++)
			{
				// Only the tail matching this tick's new values is plotted. For 3 new sets and a
				// 1200-long output, j runs 0 to 17 and reads indices 1182 to 1199.
				i = dOutput.length - convertedSet.size()*6 + j;//显示后数据的序号
				mDataset2.addValue( 
					dOutput[i], 
					Integer.toString(mSensorIndex*2+mParaIndex+1),
					Integer.toString(mChart2XIndex) ); 
				mChart2XIndex++;
			}

	    	//丢掉已经显示过的过早的数据，保持数据集大小不变
			while ( mDataset2.getColumnCount()>mLength )
			{
				mDataset2.removeColumn(0);
			}
		}
		
    	// Re-enables notification and forces one repaint now that both datasets are final.
    	if (mChart1 != null) 
    	{
    		mChart1.setNotify(true);
    		mChart1.fireChartChanged();
    	}
    	
    	if (mChart2 != null) 
    	{
    		mChart2.setNotify(true);
    		mChart2.fireChartChanged();
    	}
	}


    //生成总panel界面（含2个chart）
    public static JPanel createDemoPanel()
    {
        JPanel jpanel = new JPanel();
        // Three rows: raw chart, filtered chart, then the button row.
        jpanel.setLayout(new GridLayout(3, 1));

        createChart();
        
        ChartPanel chartpanel = new ChartPanel(mChart1);
        chartpanel.setPreferredSize(new java.awt.Dimension(800, 300));
        // Mouse zoom is on and the zoom rectangle is drawn as an outline rather than filled.
        chartpanel.setMouseZoomable(true, false);
        
        ChartPanel chartpanel2 = new ChartPanel(mChart2);
        chartpanel2.setPreferredSize(new java.awt.Dimension(800, 300));
        chartpanel2.setMouseZoomable(true, false);
        
        
        jpanel.add(chartpanel);
        jpanel.add(chartpanel2); 

        //  Modules Buttons Panel
        JPanel modulePanel = new JPanel();
        
        mButtonRefresh = new JButton("refresh");
        // The handler uses the node buttons created below; they exist by the time it can be
        // clicked.
        mButtonRefresh.addActionListener
        ( 
            new ActionListener()
            { 
                public void actionPerformed(ActionEvent e) 
                {
            		Vector nodeList = CommManager.getManager().getNodeList();
                    // Up to three node buttons are labelled with node ids in list order, and
                    // unused buttons are blanked and disabled. Nodes past the third get no button.
                    if (nodeList.size()==0) 
                    {
                    	mButtonNode1.setText("   ");
                    	mButtonNode2.setText("   ");
                    	mButtonNode3.setText("   ");
                    	mButtonNode1.setEnabled(false);
                    	mButtonNode2.setEnabled(false);
                    	mButtonNode3.setEnabled(false);
                    	// Only the empty case resets the selection; otherwise updateDataset wraps
                    	// an out-of-range index.
                    	mNodeIndex = 0;                            
                    }
                    else if (nodeList.size()==1)
                    {
                    	SensorNode node = (SensorNode)nodeList.get(0);
                    	mButtonNode1.setText(Integer.toString(node.getNodeId()));
                    	mButtonNode2.setText("   ");
                    	mButtonNode3.setText("   ");
                    	
                    	mButtonNode1.setEnabled(true);
                    	mButtonNode2.setEnabled(false);
                    	mButtonNode3.setEnabled(false);
                    }
                    else if (nodeList.size()==2)
                    {
                    	SensorNode node1 = (SensorNode)nodeList.get(0);
                    	SensorNode node2 = (SensorNode)nodeList.get(1);
                    	
                    	mButtonNode1.setText(Integer.toString(node1.getNodeId()));
                    	mButtonNode2.setText(Integer.toString(node2.getNodeId()));
                    	mButtonNode3.setText("   ");
                    	mButtonNode1.setEnabled(true);
                    	mButtonNode2.setEnabled(true);
                    	mButtonNode3.setEnabled(false);
                    }
                    else
                    {
                    	SensorNode node1 = (SensorNode)nodeList.get(0);
                    	SensorNode node2 = (SensorNode)nodeList.get(1);
                    	SensorNode node3 = (SensorNode)nodeList.get(2);
                    	
                    	mButtonNode1.setText(Integer.toString(node1.getNodeId()));
                    	mButtonNode2.setText(Integer.toString(node2.getNodeId()));
                    	mButtonNode3.setText(Integer.toString(node3.getNodeId()));
                    	mButtonNode1.setEnabled(true);
                    	mButtonNode2.setEnabled(true);
                    	mButtonNode3.setEnabled(true);
                    }                                    
                } 
            } 
        );
        

        mButtonNode1 = new JButton("    ");
        mButtonNode2 = new JButton("    ");
        mButtonNode3 = new JButton("    ");
        
        mButtonNode1.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	// Locks on the frame, as the tick does, so a selection change is applied
	                	// between updates.
	                	synchronized(mThisChart)
	                	{
	                		// Clicking the already selected node keeps the plots. A new node
	                		// clears both datasets and the filter window so no points from the old
	                		// node stay mixed in.
	                		if (mNodeIndex!=0)
	                		{
	                			mNodeIndex = 0; 	
	                			synchronized (mDataset1) {mDataset1.clear();}
	                			synchronized (mDataset2) {mDataset2.clear();}
	                			synchronized(mBufferedData){mBufferedData.clear();}
	                			clearSensorBufferredData();
	                		}
						}
	                } 
	            } 
	    );


        mButtonNode2.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{
	                		if (mNodeIndex!=1)
	                		{
	                			mNodeIndex = 1; 
	                			synchronized (mDataset1) {mDataset1.clear();}
	                			synchronized (mDataset2) {mDataset2.clear();}
	                			synchronized(mBufferedData){mBufferedData.clear();}
	                			clearSensorBufferredData();
	                		}
						}
	                } 
	            } 
	    );
        
        mButtonNode3.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{
							if (mNodeIndex!=2)
							{
								mNodeIndex = 2; 
					    		synchronized (mDataset1) {mDataset1.clear();}
								synchronized (mDataset2) {mDataset2.clear();}
								synchronized(mBufferedData){mBufferedData.clear();}
								clearSensorBufferredData();
							}
	                	}
	                } 
	            } 
	    );


        mButtonPara1 = new JButton("16201 X");
        mButtonPara2 = new JButton("16201 Y");
        mButtonPara3 = new JButton("335 X");
        mButtonPara4 = new JButton("335 Y");
        mButtonPara5 = new JButton("335 Z");
        
        mButtonPara1.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{
							// Only a sensor change empties the filter window; whole value sets
							// stay valid across parameters of the same sensor.
							if (mSensorIndex!=0)
							{
								synchronized(mBufferedData){mBufferedData.clear();}
								mSensorIndex=0;
								clearSensorBufferredData();
							}
							
							// Datasets are cleared on every click, even for the same parameter, so
							// the plot restarts.
							mParaIndex = 0;
							synchronized (mDataset1) {mDataset1.clear();}
							synchronized (mDataset2) {mDataset2.clear();}
	                	}
	                } 
	            } 
	    );


        mButtonPara2.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{
							if (mSensorIndex!=0)
							{
								synchronized(mBufferedData){mBufferedData.clear();}
								mSensorIndex=0;
								clearSensorBufferredData();
							}
							
							mParaIndex =1;
							synchronized (mDataset1) {mDataset1.clear();}
							synchronized (mDataset2) {mDataset2.clear();}
	                	}
	                }
	            } 
	     );

        mButtonPara3.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{		
	                		// The 335 buttons all select sensor index 1, with parameters 0 to 2;
	                		// the 16201 buttons select sensor 0 with parameters 0 and 1.
	                		if (mSensorIndex!=1)
	                		{
	                			synchronized(mBufferedData){mBufferedData.clear();}
	                			mSensorIndex=1;
	                			clearSensorBufferredData();
	                		}
	                		
	                		mParaIndex = 0;
	                		synchronized (mDataset1) {mDataset1.clear();}
							synchronized (mDataset2) {mDataset2.clear();}
	                	}
	                } 
	            } 
	    );

        mButtonPara4.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{
	                		if (mSensorIndex!=1)
	                		{
	                			synchronized(mBufferedData){mBufferedData.clear();}
	                			mSensorIndex=1;
	                			clearSensorBufferredData();
	                		}
	                		
	                		mParaIndex =1;
	                		synchronized (mDataset1) {mDataset1.clear();}
							synchronized (mDataset2) {mDataset2.clear();}
	                	}
	                } 
	            } 
	    );

        mButtonPara5.addActionListener
	    ( 
	            new ActionListener()
	            { 
	                public void actionPerformed(ActionEvent e) 
	                {
	                	synchronized(mThisChart)
	                	{
	                		if (mSensorIndex!=1)
	                		{
	                			synchronized(mBufferedData){mBufferedData.clear();}
	                			mSensorIndex=1;
	                			clearSensorBufferredData();
	                		}
	                		
							mParaIndex = 2;
							synchronized (mDataset1) {mDataset1.clear();}
							synchronized (mDataset2) {mDataset2.clear();}
	                	}
	                } 
	            } 
	    );

        
        modulePanel.add(mButtonRefresh);
        modulePanel.add(mButtonNode1);
        modulePanel.add(mButtonNode2);
        modulePanel.add(mButtonNode3);
        
        modulePanel.add(mButtonPara1);
        modulePanel.add(mButtonPara2);
        modulePanel.add(mButtonPara3);
        modulePanel.add(mButtonPara4);
        modulePanel.add(mButtonPara5);
        
        modulePanel.add(mTextField);
        
        jpanel.add(modulePanel);

        return jpanel;
    }

    
    /**
     * Resolves the selected sensor the same way updateDataset does, including the wrap of
     * mNodeIndex, and returns early when there is no node or sensor.
     */
    private static void clearSensorBufferredData()
    {
    	Vector nodeList = CommManager.getManager().getNodeList();
    	if (nodeList.size()==0) return;
  
    	if (mNodeIndex>=nodeList.size()) mNodeIndex=0;
    	
    	SensorNode node = (SensorNode)nodeList.get(mNodeIndex);
    	
    	Sensor sensor = node.getSensor(mSensorIndex);
    	if (sensor==null) return;
    	
    	 sensor.getConvertedValueSet();    	
    }
    

    public static void main(String[] args)
    
    {
    	int length = 50;
    	int  period = 200;

    	// args[0] is passed to FileParser.open as the source to replay.
    	if (args.length < 1) 
		{
			System.out.println("Usage: java lansania.modulemanager.CommManager <COM port name> [<disp data length>][<update period>] ");
			return;
		}
    	
    	if (args.length>1)
    	{
    		try
    		{
    			// Without a second argument mLength keeps its field default of 200. An unparsable
    			// value falls back to 50.
    			length = Integer.parseInt(args[1]);    			
    		}
    		catch (Exception e)
    		{
    			length = 50;
			}
    		mLength = length;
    	}
		
    	// Without a third argument mPeriod stays at 250. An unparsable value falls back to 200,
    	// and a value of zero or less leaves mPeriod unchanged.
    	if (args.length>2)
    	{
    		try
    		{
    			period = Integer.parseInt(args[2]);    			
    		}
    		catch (Exception e)
    		{
    			period = 200;
			}
    		if (period > 0) mPeriod = period; // the timer takes positive periods only
    	}

		
		CommManager.getManager();
		// The parser must be opened before the frame is built, because the constructor's first
		// updateDataset reads from it.
		mParser             = new FileParser();
		
		try
		{
			mParser.open(args[0]);
		}
		catch (Exception e)
		{
			e.printStackTrace();	
			// A file that cannot be opened ends the program before any window is shown.
			System.exit(1);
		}
		
		System.out.println("init success.");

    	// mThisChart is both the visible frame and the shared lock object.
    	mThisChart = new ComboFile("ADC data");
        mThisChart.pack();
        RefineryUtilities.centerFrameOnScreen(mThisChart);
        mThisChart.setVisible(true);            
	}
    
    private class UpdateTimerTask extends TimerTask
	{
		@Override
		public void run()
		{
			// update on the event thread, which paints the charts
			SwingUtilities.invokeLater(new Runnable() { public void run() {
			// After end of file the timer keeps firing, but each tick does nothing.
			if (mEndOfFileFlag==0)
			{
				synchronized(mThisChart)
	        	{
					updateDataset();	
					// Re-packs the frame after each update to fit its components' preferred sizes.
					mThisChart.pack();					
	        	}
			}
			}});
		} 
	}
}
