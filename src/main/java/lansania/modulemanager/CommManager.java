/*
 * Receives frames from the serial controller as its upload listener, routes each frame to the
 * sensor node whose id matches byte 2, and creates a combo node on first contact when byte 3
 * carries the known version. Known nodes live in one list owned by the singleton. Outgoing
 * messages get a 0x7e 0x7e header and a length byte before going to the controller. main connects
 * a port and then only keeps the process alive.
 */
package lansania.modulemanager;

import lansania.modulemanager.sensor.DigiAnalogCombo;
import lansania.modulemanager.sensor.Sensor;
import lansania.modulemanager.sensor.SensorNode;
import lansania.serial.moduleinterface.CommController;
import lansania.serial.moduleinterface.UploadDataListenerI;

import java.util.Vector;

import org.apache.log4j.Logger;

public class CommManager implements UploadDataListenerI {
	private static Logger		 log				= Logger.getLogger("lansania.modulemanager.CommManager");
	/**
	 * Shared instance, created on the first getManager call.
	 */
	private static CommManager	 mManager	    = null;
	/**
	 * Nodes in arrival order; this class only appends, and lookup is a linear scan by node id.
	 */
	private Vector<SensorNode>   mNodeList 	        = null;
	

	private CommManager() {
		mNodeList = new Vector<SensorNode>();
		
		init();
	}

	private void init() {
		
	}

	public static CommManager getManager() {
		if (mManager == null){
			mManager = new CommManager();
		}
		return mManager;
	}
	
	public Vector<SensorNode> getNodeList(){
		return mNodeList;
	}

	public void handleData(byte[] pData) {
		log.info("Recieved data: " + bytesToHexString(pData));
		
		// The first node whose id equals byte 2 takes the whole frame, and no further checks run.
		byte networkId = pData[2];
		if (mNodeList.size() > 0 ){
			for (int i=0; i < mNodeList.size();i++){
				if (mNodeList.get(i).getNodeId() == networkId){
					mNodeList.get(i).handleData(pData);
					return;
				}
			}
		}
		// Only for an unknown id: byte 3 picks the node type, and any version other than the one
		// constant is logged and dropped.
		byte nodeVer = pData[3];
		if (nodeVer == DigiAnalogCombo.NODE_16201_335_VERSION){
			DigiAnalogCombo comboNode = new DigiAnalogCombo(networkId);
			// Bytes 0 and 1 form a big-endian address, masked to avoid sign extension; e.g. 0x12,
			// 0x34 gives 18*256+52 = 4660.
			comboNode.setCurrNetworkAddr((pData[0]&0xff)*256 + (pData[1]&0xff));  
			// 节点20、21、22使用固定的传感器偏移量
			if (networkId == (byte)20) {
				comboNode.getSensor(0).setDataOffset(Sensor.PARAMETER_INDEX_X_AXIS, 981);
				comboNode.getSensor(0).setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS, 47);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_X_AXIS, -952);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS, -935);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_Z_AXIS, -87);
			}else if (networkId == (byte)21) {
				comboNode.getSensor(0).setDataOffset(Sensor.PARAMETER_INDEX_X_AXIS, 962);
				comboNode.getSensor(0).setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS, 29);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_X_AXIS, -982);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS, -906);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_Z_AXIS, -2080);
			}else if (networkId == (byte)22) {
				comboNode.getSensor(0).setDataOffset(Sensor.PARAMETER_INDEX_X_AXIS, 910);
				comboNode.getSensor(0).setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS,  0);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_X_AXIS, -837);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_Y_AXIS, -907);
				comboNode.getSensor(1).setDataOffset(Sensor.PARAMETER_INDEX_Z_AXIS, -1797);
			}	
			// Registering before handling means later frames with this id take the match loop
			// above.
			mNodeList.addElement(comboNode);
			comboNode.handleData(pData);
		}else{
			log.error("unknown node version: " + nodeVer);
		}
	}
	
	// 转换为两位十六进制字符串
	private String byteToHexString(byte b) {
		// Masking gives 0..255, so -1 prints as ff; a single digit gets a leading zero, e.g. 10
		// gives 0a.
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
			// Each byte is preceded by a space, e.g. {0x01, 0x2a} gives " 01 2a", so the log line
			// reads "Recieved data:  01 2a" with two spaces, the exact marker FileParser splits
			// on.
			result = result +" "+byteToHexString(b[i]);
		}
		return result;
	}
	// 帧格式：0x7e 0x7e、长度、数据
	public void sendMsg(byte[] pData){
		byte[] outputData = new byte[pData.length + 3];
		outputData[0] = 0x7e;
		outputData[1] = 0x7e;
		// Only the low 8 bits of the length are kept, so a 300-byte payload is announced as 44.
		outputData[2] = (byte)(pData.length&0xff);
		for (int i = 0; i < pData.length; i++){
			outputData[i+3] = pData[i];
		}
		try {
			// Send failures are printed and swallowed; the caller gets no signal.
			CommController.getController().send(outputData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("Usage: java lansania.modulemanager.CommManager <COM port name>");
			return;
		}

		CommManager itsManager = CommManager.getManager();
		try {
			CommController.getController().connect(args[0], itsManager);
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		System.out.println("init success.");

		try {
			// Frames arrive through handleData on the listener's side; this loop only keeps the
			// main thread alive until an exception such as an interrupt.
			while (true) {
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			System.out.println("quit.");
		}
	}

}
