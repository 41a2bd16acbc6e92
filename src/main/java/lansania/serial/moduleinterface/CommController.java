/*
 * Opens a serial port at 115200 baud, 8 data bits, one stop bit and no parity, then reads it on a
 * daemon thread. That thread cuts the byte stream into frames made of two 0x7e bytes, a length
 * byte and that many data bytes, and hands each frame's data to the listener. send writes through
 * the port that connect stored, so connect must have succeeded first. One controller, created on
 * the first getController call, is shared by all callers.
 */
package lansania.serial.moduleinterface;

import java.io.BufferedInputStream;
import java.io.DataInputStream;

import org.apache.log4j.Logger;

import com.fazecast.jSerialComm.SerialPort;

// 串口控制：打开串口（115200、8位数据、无校验、1位停止），
// 把收到的字节按帧格式（0x7e 0x7e、长度、数据）分帧，交给监听者
public class CommController
{
    private static Logger log = Logger.getLogger("lansania.serial.moduleinterface.CommController");
    private static CommController mController = null;
    private SerialPort mPort = null;

    private CommController()
    {
    }

    public static CommController getController()
    {
        if( mController == null )
        {
            mController = new CommController();
        }
        return mController;
    }

    public void connect( String portName, final UploadDataListenerI listener ) throws Exception
    {
        final SerialPort port = SerialPort.getCommPort(portName);
        port.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        // With a zero timeout, semi-blocking reads wait until at least one byte is available, so
        // the reader thread waits for data instead of seeing an empty read.
        port.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 0, 0);
        if( !port.openPort() )
        {
            throw new Exception("can not open port " + portName);
        }
        // The port is stored only after it opened, so a failed connect leaves the earlier port in
        // place for send.
        mPort = port;

        Thread reader = new Thread("CommController reader")
        {
            public void run()
            {
                readFrames(port, listener);
            }
        };
        // As a daemon, the reader thread does not keep the JVM running once the rest of the
        // program ends.
        reader.setDaemon(true);
        reader.start();
    }

    // 帧外的字节丢弃，直到找到下一个0x7e 0x7e
    private void readFrames( SerialPort port, UploadDataListenerI listener )
    {
        DataInputStream in = new DataInputStream(new BufferedInputStream(port.getInputStream()));
        // last is the previous byte outside a frame, and -1 means there is none, so a header needs
        // two new 0x7e bytes.
        int last = -1;
        try
        {
            while( true )
            {
                int b = in.readUnsignedByte();
                // For the input 01 7e 05 7e 7e, the first 7e follows 05 and is skipped; the second
                // 7e follows a 7e, which completes a header.
                if( last != 0x7e || b != 0x7e )
                {
                    last = b;
                    continue;
                }
                // The length is one unsigned byte, 0 to 255. A length of 0 gives an empty array
                // that readFully fills at once.
                byte[] data = new byte[in.readUnsignedByte()];
                in.readFully(data);
                // Resetting last stops a final data byte of 0x7e from pairing with a following
                // 0x7e as a false header.
                last = -1;
                try
                {
                    listener.handleData(data);
                }
                catch( Exception e )
                {
                    // A failing listener only loses its own frame, and reading goes on with the
                    // next byte.
                    log.error("error in handling frame: " + e);
                }
            }
        }
        catch( Exception e )
        {
            // Any read failure, including end of stream, ends the thread and closes the port; only
            // a new connect reopens it.
            log.error("stop reading port " + port.getSystemPortName() + ": " + e);
            port.closePort();
        }
    }

    public void send( byte[] data ) throws Exception
    {
        // A partial write or an error count, which is not data.length, is reported as a failure.
        if( mPort.writeBytes(data, data.length) != data.length )
        {
            throw new Exception("error in writing to port " + mPort.getSystemPortName());
        }
    }
}
