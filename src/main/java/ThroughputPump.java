/*
 * Measures HTTP throughput on a background thread by sending repeated framed requests to one URL
 * and timing each exchange. run sleeps for the cycle time, then runs the pattern the set number of
 * times. DoCycle turns each U or D in the pattern into one RoundTrip. RoundTrip fills the upload
 * buffer with scrambled random bytes, writes the request through SendData, reads the reply through
 * ReadData, and stores the rate in kbps for getDataRate. The setters check their input and should
 * be called before the thread starts, since the loop reads these fields without locking.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

//-------------------------------------------------------------
// Throughput simulator thread
//-------------------------------------------------------------
public class ThroughputPump extends Thread
{
    private String      m_urlName               = null;
    /**
     * Upload payload length; 0 turns off every upload in DoCycle.
     */
    private int         m_sendSize              = 1007;
    /**
     * Download length asked of the server in the REQUEST tag; 0 turns off downloads.
     */
    private int         m_readSize              = 1007;
    private int         m_cycle                 = 4271;
    private int         m_repeat                = 1;
    private int         m_delay                 = 500;
    private String      m_pattern               = "UD";
    private double      m_rate                  = 0;
    private StopWatch   m_stopWatch             = new StopWatch();
    private int         m_sequence              = 0;
    /**
     * Sized 256 bytes beyond the requested download, and ReadData stops when it is full.
     */
    private byte[]      m_inBuffer              = new byte[m_readSize + 256];
    private byte[]      m_outBuffer             = new byte[m_sendSize];
    private SimpleDateFormat m_format;
    /**
     * Volatile so that a stopPump call from another thread is seen by the run loop.
     */
    private volatile boolean m_stop             = false;
    private boolean     m_done                  = false;
    private Thread      m_thread                = null;

    //---------------------------------------------------------
    // public constants
    //---------------------------------------------------------

    public final boolean UP  = true;
    public final boolean DOWN = false;

    private static final int MULTIPLIER = 16807;
    private static final long MODULUS = 2147483647;
    private static final long QUOTIENT = 127773;
    private static final int REMAINDER = 2836;
    /**
     * Generator state used by longrand; munge reseeds it through slongrand before every use.
     */
    private long randomnum = 1;

    //-------------------------------------------------------------
    // PRIVATE API
    //-------------------------------------------------------------

    private boolean getGarbage(byte[] data)
    {
        boolean flag  = true;
        // The last two bytes are kept back for the seeds, so the buffer needs at least two bytes;
        // setSize rejects an upload size of 1.
        int i      = data.length - 2;

        int seed_1 = 1;
        int seed_2 = 1;

        Random r = new Random();

        for(int m = 0; m < i; m++)
        {
           // nextInt() % 255 lies in -254..254, so after the cast the filler bytes cover negative
           // byte values too.
           data[m] = (byte)(r.nextInt() % 255);
        }

        r = new Random();

        // flag is always true here, so the seeds are redrawn until their sum is even, and the
        // method returns false.
        if(flag)
        {
            do
            {
                seed_1 = Math.abs(r.nextInt() % 254) + 1;
                seed_2 = Math.abs(r.nextInt() % 254) + 1;
            }while((seed_1 + seed_2) % 2 != 0);
        }else
        {
            do
            {
                seed_1 = Math.abs(r.nextInt() % 254) + 1;
                seed_2 = Math.abs(r.nextInt() % 254) + 1;
            }while((seed_1 + seed_2) % 2 != 1);
        }

        // XORs the filler with a stream seeded by the product of the two seeds, for example 3 * 5
        // = 15.
        munge(data, i, seed_1 * seed_2);

        // Appending the two seeds after the scrambled bytes keeps the scrambling seed inside the
        // buffer itself.
        data[i++] = (byte)seed_1;
        data[i++] = (byte)seed_2;

        if(flag)
        {
            return false;
        }else
        {
            return true;
        }
    }

    private long longrand()
    {
        randomnum = nextlongrand(randomnum);
        return (randomnum);
    }

    //-------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------

    public ThroughputPump(String urlName)
    {
        setURL(urlName);
        // Timestamp format for the TIME tag, in GMT so the text does not depend on the local zone.
        m_format = new SimpleDateFormat("EEE MMM d HH:mm:ss yyyy");
        m_format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    //-------------------------------------------------------------
    // PUBLIC API
    //-------------------------------------------------------------

    //-----------------------------------
    // getDataRate: last calculated data rate
    //-----------------------------------

    public double getDataRate()
    {
        // Zero until a round trip has finished; a failed round trip keeps the previous value.
        return m_rate;
    }

    private long nextlongrand(long seed)
    {
        long loprod;
        long hiprod;
        // Splits the seed into its low 16 bits and the rest, multiplies each part, then folds the
        // high product back so every sum fits under MODULUS. With seed 1, loprod is 16807 and
        // hiprod is 0, so 16807 is returned.
        loprod = (MULTIPLIER * (seed & 0xFFFF));
        hiprod = (MULTIPLIER * (seed >> 16));
        loprod = loprod + ((hiprod & 0x7FFF) << 16);

        // A sum above MODULUS is wrapped by masking and adding one, which keeps the result in
        // 1..MODULUS.
        if (loprod > MODULUS)
        {
            loprod = (loprod & MODULUS) + 1;
    }
        loprod = loprod + (hiprod >> 15);

        if (loprod > MODULUS)
        {
            loprod = (loprod & MODULUS) + 1;
        }
        return loprod;
    }

    //-----------------------------------
    // stopPump: stop the simulator
    //-----------------------------------

    public void stopPump()
    {
        m_stop = true;
    }

    //-------------------------------------------------------------
    // PRIVATE API
    //-------------------------------------------------------------

    private boolean RoundTrip(boolean isUp, boolean isDown)
    {
        int totalSize = 0;
        // The sequence number goes into the REQUEST tag and advances even when the exchange later
        // fails.
        m_sequence++;
        boolean flag = getGarbage(m_outBuffer);

        try
        {
            // start the timer

            m_stopWatch.start();

            // make a URL connection object and set parameters

            URL url = new URL(m_urlName);
            // A new connection for each trip, with caching off and Connection: close, so every
            // measurement includes connection setup.
            URLConnection httpConnection = url.openConnection();

            httpConnection.setUseCaches(false);
            httpConnection.setDoInput(true);
            httpConnection.setDoOutput(true);
            httpConnection.setRequestProperty("Connection", "close");

            // now write data to the URL connection
            // get the OutputStream before send data

            totalSize = SendData(httpConnection, isUp, isDown ? m_readSize : 0);

            // now read data from the URL connection
            // get the InputStream after send data

            totalSize += ReadData(httpConnection);

            // read the timer & calculate data rate

            CalcRate(totalSize, m_stopWatch.getElapsedTime());

            // sleep between requests

            Thread.sleep(m_delay);
        }
        catch(Exception e)
        {
        }
        return flag;
    }

    private int ReadData(URLConnection httpConnection)
    {
        int     j = 0;

        // Obtained only after SendData has written and closed the output stream; this order
        // matches URLConnection's request-then-response flow.
        try (DataInputStream inputStream = new DataInputStream(httpConnection.getInputStream()))
        {
            // readByte throws at end of stream. That ends the loop through the catch, so j is the
            // count of bytes actually read, up to the buffer length.
            while ((j < m_inBuffer.length))
            {
                m_inBuffer[j] = inputStream.readByte();
                j++;
            }
        }

        catch (Exception e)
        {
        }
        return j;
    }

    //-----------------------------------
    // setPattern: set pattern to simulate
    //-----------------------------------

    public void setPattern(String s)
    {
        if (s == null)
        {
            throw new RuntimeException("bad pattern");
        }
        // Patterns hold 1 to 8 characters. Case is ignored, and the pattern is stored in upper
        // case so DoCycle can compare with 'U'.
        if ((s.length() > 8) || s.length() == 0)
        {
            throw new RuntimeException("bad pattern length");
        }

        int     length = s.length();
        String      s2 = s.toUpperCase();

        for (int i = 0; i < length; i++)
        {
            if ((s2.charAt(i) != 'U') && (s2.charAt(i) != 'D'))
            {
                throw new RuntimeException("illegal pattern");
            }
        }
        m_pattern = s2;
    }

    //-----------------------------------
    // setURL: set server URL
    //-----------------------------------

    public void setURL(String URLName)
    {
        if (URLName == null)
        {
            throw new RuntimeException("bad URL");
        }
        m_urlName = URLName;
    }

    //-----------------------------------
    // setSize: set upstream/downstream size
    //-----------------------------------

    public void setSize(int size, boolean isUp)
    {
        // Size 0 is allowed and disables that direction. An upload of 0 keeps the old buffer,
        // because getGarbage still writes into it.
        if (size < 0 || (isUp && size == 1))      // an upload ends in two seed bytes
        {
            throw new RuntimeException("bad size");
        }

        if (isUp)
        {
            m_sendSize = size;

            // allocate outBuffer so that user can modify it

            if (m_sendSize > 0)
            {
                m_outBuffer = new byte[m_sendSize];
            }
        }
        else if (!isUp)
        {
            m_readSize = size;
            // Reallocated with the same 256-byte margin as the field's initial value.
            m_inBuffer = new byte[m_readSize + 256];
        }
        else
        {
            throw new RuntimeException("bad direction");
        }
    }

    private int SendData(URLConnection httpConnection, boolean isUp, int size)
    {
        int             j = 0;

        // Try-with-resources closes the output stream, which completes the request body before
        // ReadData asks for the response.
        try (DataOutputStream outStream = new DataOutputStream(httpConnection.getOutputStream()))
        {
            //-------------------------------------------------------------
            // Write XML-like request
            //     <THRUPUT>
            //         <REQUEST=size>sequence</REQUEST>
            //         <TIME></TIME>
            //         <BYTES=count></BYTES>
            //     </THRUPUT>
            //-------------------------------------------------------------

            outStream.writeBytes("<THRUPUT>");
            outStream.writeBytes("<REQUEST=");
            outStream.writeBytes(Integer.toString(size));
            outStream.writeBytes(">");
            outStream.writeBytes(Integer.toString(m_sequence));
            outStream.writeBytes("</REQUEST>");
            outStream.writeBytes("<TIME>");
            outStream.writeBytes(m_format.format(new Date()));
            outStream.writeBytes("</TIME>");
            outStream.writeBytes("<BYTES=");

            // A download-only request still carries a BYTES tag, with a count of 0 and no payload.
            if (isUp)
            {
                outStream.writeBytes(Integer.toString(m_sendSize));
                outStream.writeBytes(">");
            }
            else
            {
                outStream.writeBytes("0>");
            }
            if(isUp)
            outStream.write(m_outBuffer);
                                            // Write out dummy data
            outStream.writeBytes("</BYTES>");
            outStream.writeBytes("</THRUPUT>");
            outStream.flush();
            // The count of bytes written, tags included, so the rate covers request overhead as
            // well as payload.
            j = outStream.size();
        }
        catch (Exception e)
        {
        }
        return j;
    }

    //-----------------------------------
    // setRepetition: set number of cycles run per wake-up
    //-----------------------------------

    public void setRepetition(int repetition)
    {
        // Allowed range is 1 to 32 cycles per wake-up.
        if ((repetition <= 0) || (repetition > 32))
        {
            throw new RuntimeException("bad repetition");
        }
        m_repeat = repetition;
    }

    private void munge(byte[] buffer, int length, long scrubber)
    {
        int n;
        // A zero product would lock the generator at zero, which is why slongrand maps it to 1.
        slongrand(scrubber);

        for (n = 0; n < length; n++)
        {
            // longrand is positive, so each mask lies in 0..254 before the XOR.
            buffer[n] = (byte)(buffer[n] ^ (byte)(longrand() % 255));
        }
    }

    //-----------------------------------
    // setDelay: set delay in millis between requests
    //-----------------------------------

    public void setDelay(int delay)
    {
        if (delay < 0)
        {
            throw new RuntimeException("bad delay");
        }
        m_delay = delay;
    }

    //-----------------------------------
    // run: Overridden Thread.run method
    //-----------------------------------

    public void run()
    {
        // Stop is checked only between wake-ups, so a stop request can wait up to a full cycle
        // plus its round trips.
        while (!m_stop)
        {
            try
            {
                // The cycle time is slept before the first round trip, not after it.
                Thread.sleep(m_cycle);
                for (int i = 0; i < m_repeat; i++)
                {
                    DoCycle();
                }
            }
            catch (Exception e)
            {
            }
        }
    }
    private void CalcRate(int totalSize, double d)
    {
        double  rate = 0;
        // rate is in kbps
        if (d > 0)
        {
            // Bytes become kilobits, then are divided by seconds. 2000 bytes in 0.5 s gives 16
            // kilobits / 0.5 = 32 kbps. A zero time leaves the rate at 0.
            rate = ((totalSize * 8.0)/ 1000.0) / d;
        }
        m_rate = rate;
    }
    private void slongrand(long seed)
    {
        // Masking with MODULUS keeps the seed non-negative and within the generator's range.
        randomnum = (seed != 0) ? (seed & MODULUS) : 1;
    }

    //-----------------------------------
    // setCycle: set duration in millis between start of each cycle
    //-----------------------------------

    public void setCycle(int millis)
    {
        if (millis <= 0)
        {
            throw new RuntimeException("bad cycle");
        }
        m_cycle = millis;
    }

    private void DoCycle()
    {
        int     p               = m_pattern.length();
        boolean doingUpload     = false;
        boolean doingDownload   = false;

        for (int i = 0; i < p; i++)
        {

            // check for up and possibility of down as in UD -> up-down
            // U followed by D is one combined round trip, a lone U uploads only, D downloads only
            doingUpload     = false;
            doingDownload   = false;

            if (m_pattern.charAt(i) == 'U')
            {
                doingUpload     = true;
                // A U followed by D becomes one trip that both uploads and downloads. For "UDD",
                // i=0 makes one combined trip and skips index 1, and i=2 makes a download-only
                // trip.
                doingDownload   = ((i < (p - 1)) && (m_pattern.charAt(i + 1) == 'D'));
                i += doingDownload ? 1 : 0;
            }
            else
            {
                // Any character other than U is a download-only trip, since setPattern allows only
                // U and D.
                doingDownload = true;
            }

            // now, execute as directed
            // note too, that ReadSize > 0 determines whether we will do the download

            RoundTrip(doingUpload && (m_sendSize > 0), doingDownload && (m_readSize > 0));
        }
    }
}
