/*
 * Single-method callback; implementers receive each frame payload as a byte array.
 */
package lansania.serial.moduleinterface;

// 接收串口上传的数据：每收到一帧，交付帧中的数据部分（不含0x7e 0x7e和长度）
public interface UploadDataListenerI
{
    public void handleData( byte[] pData );
}
