/*
 * Listens on the serial port as a singleton and only logs each received frame as hex. It also
 * offers the 0x7e 0x7e length framing for outgoing messages and a drain of a message queue. Its
 * message queue and node list start empty, and nothing in this class adds to either.
 */
package lansania.modulemanager;

import lansania.modulemanager.vo.CommMessageVO;
import lansania.serial.moduleinterface.CommController;
import lansania.serial.moduleinterface.UploadDataListenerI;

import java.util.Vector;

import org.apache.log4j.Logger;

public class DataLogger implements UploadDataListenerI {
	private static Logger			mLog		= Logger.getLogger("lansania.modulemanager.DataLogger");
	private static DataLogger			mManager	= null;
	private Vector						mNodeList	= null;
	private Vector<CommMessageVO>		mMsgList	= null;


	private DataLogger() {
		mNodeList = new Vector();
		mMsgList = new Vector();
		init();
	}

	private void init() {
		
	}

	public static lansania.modulemanager.DataLogger getManager() {
		if (mManager == null){
			mManager = new lansania.modulemanager.DataLogger();
		}
		return mManager;
	}
	
	/**
	 * Copies the first num messages, then removes that many from the front under the vector's
	 * lock; a message appended after the size was read stays queued for the next call.
	 */
	public Vector<CommMessageVO> getMessages(){
		Vector<CommMessageVO> result = new Vector<CommMessageVO>();
		int num =  mMsgList.size();
		if (num > 0){
			for (int i=0;i < num; i++){
				result.addElement(mMsgList.get(i));
			}
			synchronized (mMsgList){
				for (int i=0; i < num;i++){
					mMsgList.remove(0);
				}
			}
		}
		return result;
	}

	public void handleData(byte[] pData) {
		// Produces the same "Recieved data:" hex lines that FileParser reads back.
		mLog.info("Recieved data: " + bytesToHexString(pData));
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
		if (b == null || b.length == 0) return result;
		
		for (int i = 0; i < b.length; i++) {
			result = result +" "+byteToHexString(b[i]);
		}
		return result;
	}
	public Vector getNodeList() {
		return mNodeList;
	}
	
	// 帧格式：0x7e 0x7e、长度、数据
	public void sendMsg(byte[] pData){
		byte[] outputData = new byte[pData.length + 3];
		outputData[0] = 0x7e;
		outputData[1] = 0x7e;
		// Only the low 8 bits of the length are sent.
		outputData[2] = (byte)(pData.length&0xff);
		for (int i = 0; i < pData.length; i++){
			outputData[i+3] = pData[i];
		}
		try {
			CommController.getController().send(outputData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("Usage: java lansania.modulemanager.DataLogger <COM port name>");
			return;
		}

		lansania.modulemanager.DataLogger itsManager = lansania.modulemanager.DataLogger.getManager();
		try {
			// From here on frames reach handleData; the loop below just keeps the process running.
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
