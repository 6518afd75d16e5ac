/*
 * Each test builds the applet through TestHost, which stores the parameters as name/value pairs,
 * attaches itself as the stub and calls init. The tests then check three things: which display
 * init places as the applet's first component, and the colours that display takes; the message
 * init throws for an unknown mode; and that start launches two threads. Those threads feed the
 * label from a MeterServer on a free port until stop ends them, and the applet can then be started
 * again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;

public class AppletTest
{
	@Test
	public void initBuildsTheDisplayOfEachModeInItsColours()
	{
		// The array index is the DisplayMode value, so mode 0 expects a DataLabel, mode 1 a
		// DataMeter and mode 2 a DataGauge.
		Class<?>[] displays = {DataLabel.class, DataMeter.class, DataGauge.class};
		for (int mode = 0; mode < 3; mode++)
		{
			// The colours are six hex digits of RGB, so "102030" gives red 0x10, green 0x20 and
			// blue 0x30, as the asserts below check.
			ond applet = TestHost.applet("DisplayMode", "" + mode, "BackColor", "102030", "ForeColor", "a0b0c0");
			Component display = applet.getComponent(0);
			assertEquals(displays[mode], display.getClass());
			assertEquals(new Color(0x10, 0x20, 0x30), display.getBackground());
			assertEquals(new Color(0xa0, 0xb0, 0xc0), display.getForeground());
		}
	}

	@Test
	public void unknownDisplayModeFailsInit()
	{
		try
		{
			// Modes run from 0 to 2, so 3 is one past the last.
			TestHost.applet("DisplayMode", "3");
		}
		catch (RuntimeException e)
		{
			assertEquals("U/I Mode not set", e.getMessage());
			return;
		}
		// This line is reached only if init accepted mode 3 without throwing, because the catch
		// above returns.
		throw new AssertionError("init() took DisplayMode 3");
	}

	@Test
	public void startShowsTheMeasuredRateUntilStop() throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back from getAddress; the
		// server's request log goes to a buffer nobody reads.
		HttpServer server = MeterServer.start(0, new File("."), new PrintStream(new ByteArrayOutputStream()));
		try
		{
			ond applet = TestHost.applet("URL", "http://localhost:" + server.getAddress().getPort() + "/cgi-bin/meter.cgi",
					"Cycle", "100", "Delay", "0");
			DataLabel label = (DataLabel) applet.getComponent(0);
			// Live threads are recorded first so that only the threads start creates are counted.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			applet.start();
			Thread.sleep(200);
			List<Thread> started = new ArrayList<Thread>();
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			{
				// A new thread counts if it is a ThroughputPump or if its stack shows the applet's
				// run method.
				if (!before.contains(thread.getKey()) && (thread.getKey() instanceof ThroughputPump
						|| Arrays.toString(thread.getValue()).contains("ond.run")))
				{
					started.add(thread.getKey());
				}
			}
			assertEquals("the pump and the refresh thread", 2, started.size());

			// the refresh thread hands the pump's rate to the label once a second
			long end = System.currentTimeMillis() + 5000;
			// The label's painted text is polled every 50 ms for up to 5 seconds, until it leaves
			// the zero reading.
			while (TestHost.paint(label).m_string.equals("0.000 Mbps") && System.currentTimeMillis() < end)
			{
				Thread.sleep(50);
			}
			assertNotEquals("0.000 Mbps", TestHost.paint(label).m_string);

			applet.stop();
			for (Thread thread : started)
			{
				// Joining with a timeout lets a thread that does not end fail the assert instead
				// of hanging the test.
				thread.join(2000);
				assertFalse(thread.getName(), thread.isAlive());
			}

			// the host starts it again without a new init()
			applet.start();
			// This start and stop pair passes only if the same instance can be started again after
			// stop.
			applet.stop();
		}
		finally
		{
			// The server is stopped even when an assert fails.
			server.stop(0);
		}
	}
}
