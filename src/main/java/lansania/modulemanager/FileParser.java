/*
 * Replays frames recorded in a log file: each getNext scans forward to the next received-data
 * line, parses its space-separated hex bytes and hands them to the CommManager singleton as if
 * they came from the port. Calls must go open, then getNext repeatedly, then close, since getNext
 * reads through the reader that open creates.
 */
package lansania.modulemanager;

import java.io.BufferedReader;
import java.io.FileReader;

import org.apache.log4j.Logger;

//用于将记录在log文件里面的收到数据进行解析，交付给CommManager来处理。
//模仿com口收到数据时的情况。

public class FileParser {

	private static Logger			mLog		= Logger.getLogger("lansania.modulemanager.FileParser");
	private BufferedReader mReader                = null;  
	//需要读取的文件名
	private String mFilename = null;
	//打开文件
    public void open(String filename) throws Exception {
    	mFilename = filename;
    	mReader = new BufferedReader(new FileReader(mFilename));
    }
    // 关闭文件。
    public void close() throws Exception {
    	mFilename = null;
    	mReader.close();
    	mReader = null;
    }
    
    /**
     * Returns 0 after one frame is delivered, -1 at end of file, -2 on a read error, -3 before
     * open; malformed records are logged and skipped.
     */
    public int getNext(){
    	if (mFilename == null){
    		return -3;
    	}
    	
    	String line = null;
    	String[] result ;
    	try{
    		while ((line =  mReader.readLine())!= null){
    	    	// The test is > 0, so the marker must follow some prefix text; a line starting
    	    	// with it is skipped.
    	    	if (line.indexOf("Recieved data") > 0){

    	    		try{
    	    		//找到头
    	    		result = line.split("Recieved data:  ");
    	    		//找到尾巴
    	    		line = result[1].substring(0,result[1].length()-1);
    	    		// 分离出来各个数据
    	    		result = line.split(" ");
    	    		// 变成二进制，交给CommManager处理。
    	    		byte[] bLine = new byte[result.length];
    	    		for (int i=0; i < result.length;i++){
    	    			Integer x = Integer.valueOf(result[i],16);
    	    			// byteValue keeps the low 8 bits, so "ff" becomes -1, matching the logged
    	    			// byte.
    	    			bLine[i] = x.byteValue();
    	    	
    	    		}
    	    		CommManager.getManager().handleData(bLine);
    	    		}catch(Exception e){mLog.error("error in get record from file:" + e); continue;} // 跳过坏记录
    	    		return 0;
    	    	}
    		}
    	}catch(Exception e){mLog.error("error in get record from file:" + e); return -2;}
    	
    	return -1;
    	
    }
    
	public static void main(String[] args){
		if (args.length != 1) {
			System.out.println("Usage: java lansania.modulemanager.FileParser <log file name>");
			return;
		}
		FileParser itsParser = new FileParser();
		try {
			itsParser.open(args[0]);
			// Replays at most 20 records; return codes are ignored.
			for (int i=0;i<20;i++)
				itsParser.getNext();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(1);
		}
		
	}

}
