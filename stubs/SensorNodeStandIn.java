// Stand-in for the hardware: a wireless sensor node (ADIS16201 + ADXL335, node version 14)
// and the radio coordinator that passes its frames to the serial port. It is not the device:
// it writes the frames a node would send into a serial device (one end of a socat pty pair),
// so that the live programs run here. Every channel carries a 1 Hz sine wave.
//
// Usage: java stubs/SensorNodeStandIn.java <serial device> <node id> [<frames>]

import java.io.FileOutputStream;

public class SensorNodeStandIn
{
    private static final int FRAME_PERIOD = 36;     // ms: six samples 6 ms apart
    private static final int DATA_LENGTH = 91;

    public static void main( String[] args ) throws Exception
    {
        if( args.length < 2 )
        {
            System.out.println("Usage: java stubs/SensorNodeStandIn.java <serial device> <node id> [<frames>]");
            return;
        }
        int nodeId = Integer.parseInt(args[1]);
        int frames = args.length > 2 ? Integer.parseInt(args[2]) : 200;

        try( FileOutputStream out = new FileOutputStream(args[0]) )
        {
            for( int n = 0; n < frames; n++ )
            {
                out.write(frame(nodeId, n));
                out.flush();
                Thread.sleep(FRAME_PERIOD);
            }
        }
    }

    // 0x7e 0x7e, length, then address, node id, version, sequence, six samples and RSSI
    static byte[] frame( int nodeId, int n )
    {
        byte[] f = new byte[3 + DATA_LENGTH];
        f[0] = 0x7e;
        f[1] = 0x7e;
        f[2] = (byte)DATA_LENGTH;
        int sequence = n & 0xffff;
        putHighFirst(f, 3, 0x1000 + nodeId);
        f[5] = (byte)nodeId;
        f[6] = 14;
        putHighFirst(f, 7, sequence);
        for( int i = 0; i < 6; i++ )
        {
            double s = Math.sin(2 * Math.PI * (n * FRAME_PERIOD + i * 6) / 1000.0);
            int p = 9 + i * 14;
            // ADIS16201: x, y acceleration (14-bit two's complement), x, y inclination (12-bit)
            putHighFirst(f, p, (int)Math.round(400 * s) & 0x3fff);
            putHighFirst(f, p + 2, (int)Math.round(300 * s) & 0x3fff);
            putHighFirst(f, p + 4, (int)Math.round(300 * s) & 0x0fff);
            putHighFirst(f, p + 6, (int)Math.round(200 * s) & 0x0fff);
            // ADXL335: x, y, z counts, little-endian, 6100 counts = 0
            putLowFirst(f, p + 8, 6100 + (int)Math.round(200 * s));
            putLowFirst(f, p + 10, 6100 + (int)Math.round(150 * s));
            putLowFirst(f, p + 12, 6100 + (int)Math.round(100 * s));
        }
        // RSSI here only cycles through 40 to 46 by frame number, unlike a real radio, where it
        // reflects the received signal strength.
        f[f.length - 1] = (byte)(40 + n % 7);     // RSSI
        return f;
    }

    private static void putHighFirst( byte[] f, int p, int v )
    {
        f[p] = (byte)(v >> 8);
        f[p + 1] = (byte)v;
    }

    private static void putLowFirst( byte[] f, int p, int v )
    {
        f[p] = (byte)v;
        f[p + 1] = (byte)(v >> 8);
    }
}
