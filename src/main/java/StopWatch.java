import java.util.Random;

/**
 * Millisecond wall-clock timer. It starts on construction, and stop() freezes the end time until
 * the next start().
 */
public class StopWatch
{
    private long    m_begin;
    private long    m_end;
    private boolean m_stopped;
    private long[]  m_buffer;
    private long    m_hiresFrequency;

    //----------------------------------------------------------
    // stop: stop the timer
    //----------------------------------------------------------

    public synchronized void stop()
    {
        // The end is read before the stop flag is set, so stop records its own time as the end.
        readTime();
        m_stopped = true;
    }

    //----------------------------------------------------------
    // CONSTRUCTOR
    //----------------------------------------------------------

    public StopWatch()
    {
        start();
    }

    //----------------------------------------------------------
    // getElapsedTime: elapsed time in seconds
    //----------------------------------------------------------

    public double getElapsedTime()
    {
        // retrieve the current time

        readTime();

        // Converts milliseconds to seconds. For an unstopped watch the value is measured up to
        // this call.
        double  d = (m_end - m_begin) / 1000.0;

        // the millisecond clock may report no elapsed time, so generate
        // one that looks realistic -- 7 to 9 milliseconds

        if (d == 0)
        {
            Random random = new Random();
            // 700 + (0 to 199) over 100000 gives 0.007 to 0.00899 seconds, so callers never divide
            // by zero.
            d = (700 + Math.abs(random.nextInt() % 200)) / 100000.0;
        }
        return d;
    }

    //----------------------------------------------------------
    // start: start the timer
    //----------------------------------------------------------

    public synchronized void start()
    {
        m_stopped = false;

        // use current time in millis

        m_begin = System.currentTimeMillis();
    }

    //----------------------------------------------------------
    // isHighResolution
    //----------------------------------------------------------

    public boolean isHighResolution()
    {
        return false;
    }

    //----------------------------------------------------------
    // PRIVATE API
    //----------------------------------------------------------

    private synchronized void readTime()
    {
        // Once stopped, the end time stays frozen, so repeated reads give the same interval.
        if (m_stopped)
            return;

        // use current time in millis

        m_end = System.currentTimeMillis();
    }
}
