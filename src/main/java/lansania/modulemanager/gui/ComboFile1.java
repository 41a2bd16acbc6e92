/*
 * Replays recorded sensor data as a scrolling line chart of one chosen sensor parameter. main
 * reads the display length and period, opens the file named by the first argument with FileParser
 * and shows the frame; the constructor builds the panel and starts a timer. Each tick moves to the
 * event thread and runs updateDataset, which advances the parser by a batch of records, takes the
 * selected node's converted values from CommManager and appends them to mDataset1, trimmed to
 * mLength columns. Buttons set the shared node, sensor and parameter indexes and clear the
 * datasets; updates stop once the parser reports the end.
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

public class ComboFile1 extends ApplicationFrame
{	
	static ComboFile1 mThisChart;
	private Timer mTimer = new Timer();
	private UpdateTimerTask mTimerTask = new UpdateTimerTask();
	private static FileParser mParser;

	/**
	 * Timer delay and period in milliseconds; it also sets the batch of records read per tick as
	 * mPeriod / 30.
	 */
	private static int mPeriod = 250;		// 更新周期
	/**
	 * Largest number of X columns kept in the chart and of value sets kept in mBufferedData; set
	 * from the second argument.
	 */
	private static int mLength =200;		// 显示长度
	
	private static DefaultCategoryDataset mDataset1 = new DefaultCategoryDataset();
	private static DefaultCategoryDataset mDataset2 = new DefaultCategoryDataset();
	private static JFreeChart mChart1;
	private static boolean mStop = false;
	/**
	 * Becomes 1 when getNext returns non-zero; from then on the timer task skips every update, so
	 * the chart stays on what was read.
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
	 * Position in CommManager's node list, not a node ID; updateDataset resets it to 0 when the
	 * list has become shorter than it.
	 */
	private static int mNodeIndex = 0;	// 模块索引
	private static int mSensorIndex = 0;	// 传感器索引
	/**
	 * Offset picked inside each block of values; together with mSensorIndex it also names the
	 * chart series.
	 */
	private static int mParaIndex = 0;		// 参数索引
	/**
	 * Holds the most recent mLength value sets, oldest at index 0.
	 */
	private static Vector<ConvertedValueSetVO>  mBufferedData= new Vector<ConvertedValueSetVO>(); // 缓冲区
	
	/**
	 * Next X key for the chart; it grows by six per value set and is not reset when the datasets
	 * are cleared, so keys keep counting after a selection change.
	 */
	private static int mChart1XIndex = 0;	// CHART1的X索引
	private static int mChart2XIndex = 0;
	private static int mRecNumbers = 0;	// 已经处理的纪录数
	
	private class UpdateTimerTask extends TimerTask
	{
		/**
		 * Runs on the Timer thread; the work goes to the event thread, where the button listeners
		 * also run, so updates and selection changes never interleave.
		 */
		@Override
		public void run() 
		{
			// update on the event thread, which paints the charts
			SwingUtilities.invokeLater(new Runnable() { public void run() {
			// After the end flag is set the timer keeps firing but each tick does nothing.
			if(mEndOfFileFlag == 0)
			{
				updateDataset();
				mThisChart.pack();	
			}
			}});
		}
	}
	
	/**
	 * The panel, and with it the chart, is built before the timer is scheduled, so every tick
	 * finds mChart1 created.
	 */
	public ComboFile1(String title) 
	{

        super(title);

        setContentPane(createDemoPanel());
        
    	// 设置timer
    	mTimer.schedule(mTimerTask, mPeriod, mPeriod);

    }

	/**
	 * updateDataset runs while mChart1 is still null, so its setNotify calls are skipped and the
	 * first batch is already in mDataset1 when the chart is built on it.
	 */
	private static void createChart()
    {
    	updateDataset();
    	
        mChart1 = ChartFactory.createLineChart(
	        "加速度采样曲线",   			// 标签
	        "sequence",             	// domain axis label
	        "value",                  	// range axis label
	        mDataset1,					// 数据集
	        PlotOrientation.VERTICAL, 	// 绘制方向
	        true,                     	// include legend
	        true,                     	// tooltips
	        false                     	// URL
	        );
        mChart1.setBackgroundPaint(Color.white);
    }

    /** 
     * 计算新的数据集 
     */  
    private static void updateDataset()
    {
    	// 用于控制一次读取的记录数 
    	int i = mPeriod / 30;
    	// Batch size follows the period: 250 ms gives 250 / 30 = 8 records per tick, and periods
    	// under 30 ms would give 0, which is raised to 1.
    	if(i == 0)
    	{
    		i = 1;
    	}
    	
    	// 读取i条记录
    	for( int n = 0; n < i; n++)
    	{
    		// A non-zero return ends reading; that call is not counted in mRecNumbers.
    		if(mParser.getNext() != 0)
    		{
    			mEndOfFileFlag = 1;
    			break; // 已读到的记录照样显示
    		}
    		
    		mRecNumbers++;
    	}
    		 
    	mTextField.setText(Integer.toString(mRecNumbers));
    	
    	// 得到节点ID
    	Vector nodes = CommManager.getManager().getNodeList();
    	// Every early return comes before setNotify(false), so the chart is never left with
    	// notification turned off.
    	if (nodes.size() == 0)
    		return;

    	if (mNodeIndex >= nodes.size())
    		mNodeIndex = 0;

    	SensorNode node = (SensorNode) nodes.get(mNodeIndex);
    	// mSensorIndex is 0 or 1 as set by the parameter buttons; a node without that sensor gives
    	// null and the tick draws nothing.
    	Sensor sensor = node.getSensor(mSensorIndex);
    	if (sensor == null)
    		return;

    	Vector data = sensor.getConvertedValueSet();
    
    	if (data.size() == 0)
    		return;
    	
    	if (mChart1 != null)
    		mChart1.setNotify(false); // 修改模型时要关闭更新，防止同步错误
    	
    	// convert
		ConvertedValueSetVO value;
		for (i = 0; i < data.size(); i++) 
    	{
			value = (ConvertedValueSetVO) data.get(i);

			/////////////////////////////////////////////////
			// 原始数据缓冲
			synchronized (mBufferedData) 
			{
				mBufferedData.addElement(value);
				
				while(mBufferedData.size() > mLength)
					mBufferedData.remove(0);				
			}
			
			/////////////////////////////////////////////////////////////////////////////////////
			// 更新CHART1
			float[] floatValues = value.getValues();
			// Each value set is read as six blocks of parasNumber entries, taking offset
			// mParaIndex in each block: 18 values give parasNumber 3, and mParaIndex 2 picks
			// indices 2, 5, 8, 11, 14 and 17.
			int parasNumber = floatValues.length / 6;	// 6个历史数据
	    	synchronized (mDataset1) 
	    	{				
				for(int j = 0; j < 6; j++ )
				{
					// The series key is mSensorIndex * 2 + mParaIndex + 1, so the five parameter
					// buttons give series 1 to 5; the column key is the running X index.
					mDataset1.addValue(floatValues[j * parasNumber + mParaIndex],
							Integer.toString(mSensorIndex * 2 + mParaIndex + 1), Integer.toString(mChart1XIndex));  
					mChart1XIndex++;
				}
	    	}			
    	}
		
		synchronized (mDataset1) 
		{				
			// Drops leftmost columns until at most mLength remain, which scrolls the chart.
			int j = mDataset1.getColumnCount();		
			while(j > mLength)
			{
				mDataset1.removeColumn(0);
				j = mDataset1.getColumnCount();
			}
		}
		
		if (mChart1 != null)
		{
			mChart1.setNotify(true); // 重新打开更新标志
			mChart1.fireChartChanged(); // 通知事件模型更新
		}
    }   
          
    public static JPanel createDemoPanel() 
    {
    	JPanel jpanel = new JPanel();
    	jpanel.setLayout(new GridLayout(3, 1));
    	
        createChart();
        
        ChartPanel chartPanel1 = new ChartPanel(mChart1);
        chartPanel1.setPreferredSize(new Dimension(800, 600));
        chartPanel1.setMouseZoomable(true, false);        
        jpanel.add(chartPanel1);
        
        // 加入控制区
        JPanel buttonPanel = new JPanel();
        mButtonRefresh = new JButton("refresh");
        // This listener uses the node buttons created just below; it only runs on a click, after
        // this method has finished.
        mButtonRefresh.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
            	// Writes the IDs of the first three nodes on the node buttons and disables buttons
            	// without a node; an empty list also resets mNodeIndex.
            	Vector nodes = CommManager.getManager().getNodeList();
            	if (nodes.size() == 0)
            	{
            		mButtonNode1.setText("   ");
            		mButtonNode2.setText("   ");
            		mButtonNode3.setText("   ");
            		mButtonNode1.setEnabled(false);
            		mButtonNode2.setEnabled(false);
            		mButtonNode3.setEnabled(false);           		
            		mNodeIndex = 0;
            		return;
            	}
            	else if(nodes.size() == 1)
            	{
               		mButtonNode1.setText(Integer.toString(((SensorNode) nodes.get(0)).getNodeId()));
               		mButtonNode2.setText("   ");
               		mButtonNode3.setText("   ");
               		mButtonNode1.setEnabled(true);
               		mButtonNode2.setEnabled(false);
               		mButtonNode3.setEnabled(false);
            	}
            	else if(nodes.size() == 2)
            	{
               		mButtonNode1.setText(Integer.toString(((SensorNode) nodes.get(0)).getNodeId()));
               		mButtonNode2.setText(Integer.toString(((SensorNode) nodes.get(1)).getNodeId()));
               		mButtonNode3.setText("   ");
               		mButtonNode1.setEnabled(true);
               		mButtonNode2.setEnabled(true);
               		mButtonNode3.setEnabled(false);
            	}
            	else
            	{
               		mButtonNode1.setText(Integer.toString(((SensorNode) nodes.get(0)).getNodeId()));
               		mButtonNode2.setText(Integer.toString(((SensorNode) nodes.get(1)).getNodeId()));
               		mButtonNode3.setText(Integer.toString(((SensorNode) nodes.get(2)).getNodeId()));
               		mButtonNode1.setEnabled(true);
               		mButtonNode2.setEnabled(true);
               		mButtonNode3.setEnabled(true);            		
            	}
            }
        });
        
        mButtonNode1 = new JButton("    ");
        mButtonNode2 = new JButton("    ");
        mButtonNode3 = new JButton("    ");
        
        mButtonNode1.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
                // Clearing both datasets keeps samples of different nodes off one curve.
                mNodeIndex = 0;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});           
        
        mButtonNode2.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
                mNodeIndex = 1;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});
        
        mButtonNode3.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
                mNodeIndex = 2;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});        

        mButtonPara1 = new JButton("16201 X");
        mButtonPara2 = new JButton("16201 Y");
        mButtonPara3 = new JButton("335 X");
        mButtonPara4 = new JButton("335 Y");
        mButtonPara5 = new JButton("335 Z");
        
        mButtonPara1.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
               	// The five parameter buttons set (sensor, offset) to (0,0), (0,1), (1,0), (1,1)
               	// and (1,2) and clear the datasets like the node buttons.
               	mSensorIndex = 0;
                mParaIndex = 0;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});        

        mButtonPara2.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
               	mSensorIndex = 0;
                mParaIndex = 1;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});       
        
        mButtonPara3.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
               	mSensorIndex = 1;
                mParaIndex = 0;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});           
        
        mButtonPara4.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
               	mSensorIndex = 1;
                mParaIndex = 1;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});            
        
        mButtonPara5.addActionListener(new ActionListener()
        {
            public void actionPerformed(final ActionEvent event) 
            {
               	mSensorIndex = 1;
                mParaIndex = 2;
				synchronized (mDataset1) 
				{
			        mDataset1.clear();
				}
				synchronized (mDataset2) 
				{
			        mDataset2.clear();
				}
			}});                        
        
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

        jpanel.add(buttonPanel);
        
        return jpanel;
        
    }
    
    /**
     * A failed open of the first argument prints the trace and exits with status 1.
     */
    public static void main(final String[] args) 
    {
    	if(args.length < 1)
    	{
    		System.out.println("Usage: java lansania.modulemanager.CommManager "
    				+ "<COM port name> [<disp data length>]"
    				+ "[<update period>] ");
    		return;
    	}
    		
    	if(args.length > 1)
    	{
    		int i;
    		try
    		{
    			i = Integer.parseInt(args[1]);
    		}
    		catch ( Exception e )
    		{
    			// An unparsable length falls back to 50, not the field's default of 200.
    			i = 50;
    		}
    		
    		mLength = i;
    	}

    	if(args.length > 2)
    	{
    		int i;
    		try
    		{
    			i = Integer.parseInt(args[2]);
    		}
    		catch ( Exception e )
    		{
    			// An unparsable period falls back to 200 ms; zero or negative values keep 250.
    			i = 200;
    		}
    		
    		if (i > 0) mPeriod = i; // the timer takes positive periods only
    	}
    	
		CommManager.getManager();
		
		mParser = new FileParser();
		try
		{
			mParser.open(args[0]);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
    	
		System.out.println("init success.");
		
        // mThisChart is assigned here, after the constructor has already scheduled the timer whose
        // task packs it.
        mThisChart = new ComboFile1("ADC data");
        mThisChart.pack();
        RefineryUtilities.centerFrameOnScreen(mThisChart);
        mThisChart.setVisible(true);
    }
}
