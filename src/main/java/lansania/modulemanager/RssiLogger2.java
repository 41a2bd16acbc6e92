/*
 * Works like a batching signal-strength logger with five-frame batches. For each frame it stores
 * the last byte as an unsigned value and bytes 4–5 as a big-endian sequence number in parallel
 * buffers. A full batch logs mean, population variance and value:sequence pairs, prints mean and
 * variance, and resets the counter.
 */
package lansania.modulemanager;

import lansania.serial.moduleinterface.CommController;
import lansania.serial.moduleinterface.UploadDataListenerI;

import org.apache.log4j.Logger;

public class RssiLogger2 implements UploadDataListenerI {
	/**
	 * Batch size and the length of both buffers, which share the index mCounter.
	 */
	private static int  NUM_OF_RSSI_VALUES = 5;
	private static Logger log = Logger.getLogger("lansania.modulemanager.RssiLogger2");
	private static RssiLogger2 mManager = null;
	private int mCounter = 0;
	private int[] mData = new int[NUM_OF_RSSI_VALUES];
	private int[] mSequence = new int[NUM_OF_RSSI_VALUES];

	private RssiLogger2() {
	}

	public static RssiLogger2 getManager() {
		if (mManager == null) {
			mManager = new RssiLogger2();
		}
		return mManager;
	}

	// 最后一个字节是RSSI值，第4、5字节是序号；每收满一组输出平均值和方差
	public void handleData(byte[] pData) {
		int rssiValue = pData[pData.length-1]&0xff;
		mData[mCounter] = rssiValue;
		// Frames need at least six bytes; e.g. 0x01, 0x02 give sequence 258.
		mSequence[mCounter] = ((pData[4]&0xff)*256+(pData[5]&0xff));
		mCounter ++;
		
		String tmp = new String("");
		if (mCounter >= NUM_OF_RSSI_VALUES){
			int sum = 0;
			for (int i=0; i < NUM_OF_RSSI_VALUES;i++){
				sum += mData[i];
				// Pairs appear as ",value:sequence", e.g. ",200:258".
				tmp = tmp+","+Integer.toString(mData[i])+":"+Integer.toString(mSequence[i]);
			}

			float avg = (float)sum/(float)NUM_OF_RSSI_VALUES;
			float sd = 0;
			for (int i=0; i < NUM_OF_RSSI_VALUES;i++){
				sd += (float)Math.pow(Math.abs(mData[i]-avg),2);
			}
			// Population variance: for 10, 10, 10, 20, 20 the mean is 14, squared deviations sum
			// to 120, and 120/5 gives 24.
			sd = sd/NUM_OF_RSSI_VALUES;
			log.info("rssi values:"+avg + ","+sd + tmp);
			System.out.println(avg+","+sd);
			// Resetting lets the next frame overwrite slot 0 of both buffers.
			mCounter = 0;
		}
	}

	// 转换为两位十六进制字符串
	private String byteToHexString(byte b) {
		String result = Integer.toHexString(b & 0xFF);
		if (result.length() == 1) {
			result = '0' + result;
		}
		return result;
	}

	private String bytesToHexString(byte[] b) {
		String result = new String("");
		if (b == null || b.length == 0)
			return result;

		for (int i = 0; i < b.length; i++) {
			result = result + " " + byteToHexString(b[i]);
		}
		return result;
	}

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("Usage: java lansania.modulemanager.RssiLogger2 <COM port name>");
			return;
		}

		RssiLogger2 itsManager = RssiLogger2.getManager();
		try {
			CommController.getController().connect(args[0], itsManager);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("init success.");

		try {
			while (true) {
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			System.out.println("quit.");
		}
	}

}
