/*
 * Each test starts a MeterServer on a free port that logs to an in-memory buffer, then builds a
 * pump with fixed sizes, one repetition, a 50 ms cycle and a pattern. The server's log lines show
 * what each round trip uploaded and downloaded. The pump's rate is checked for being positive
 * after answered trips and for staying zero when nothing listens. A last test checks that the
 * setters reject invalid values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// the pump, set up as ond sets it up, against the meter server stand-in
public class PumpTest
{
	private HttpServer m_server;
	/**
	 * MeterServer writes one "request n: x bytes up, y bytes down" line here per answered POST,
	 * and autoflush is on.
	 */
	private ByteArrayOutputStream m_log = new ByteArrayOutputStream();
	private ThroughputPump m_pump;

	@Before
	public void startServer() throws Exception
	{
		m_server = MeterServer.start(0, new File("."), new PrintStream(m_log, true));
	}

	@After
	public void stop()
	{
		// Every test must set m_pump, through pump() or directly, before this runs.
		m_pump.stopPump();
		m_server.stop(0);
	}

	private ThroughputPump pump(String url, String pattern)
	{
		m_pump = new ThroughputPump(url);
		// The DOWN size becomes the byte count the server sends back, and the UP size is what it
		// counts between the BYTES tags.
		m_pump.setSize(333, m_pump.DOWN);
		m_pump.setSize(1007, m_pump.UP);
		m_pump.setPattern(pattern);
		m_pump.setRepetition(1);
		m_pump.setCycle(50);
		m_pump.setDelay(0);
		m_pump.start();
		return m_pump;
	}

	private String meter()
	{
		return "http://localhost:" + m_server.getAddress().getPort() + "/cgi-bin/meter.cgi";
	}

	// the requests the server answered, once it has answered the given number
	private String[] answered(int requests) throws InterruptedException
	{
		// The log is polled up to 100 times at 50 ms, about 5 seconds. If fewer lines arrive, the
		// array comes back shorter and the asserts fail.
		for (int i = 0; i < 100 && m_log.toString().lines().count() < requests; i++)
		{
			Thread.sleep(50);
		}
		return m_log.toString().split("\n");
	}

	@Test
	public void combinedRoundTripSetsTheRate() throws Exception
	{
		ThroughputPump pump = pump(meter(), "UD");
		String[] requests = answered(2);
		// With "UD" one request carries both directions: 1007 bytes up and 333 bytes down.
		assertEquals("request 1: 1007 bytes up, 333 bytes down", requests[0]);
		assertEquals("one request a cycle", "request 2: 1007 bytes up, 333 bytes down", requests[1]);
		for (int i = 0; i < 100 && pump.getDataRate() == 0; i++)
		{
			Thread.sleep(50);
		}
		assertTrue(pump.getDataRate() > 0);
	}

	@Test
	public void loneLettersGoOneWay() throws Exception
	{
		pump(meter(), "dU");
		String[] requests = answered(2);
		// With "dU" each letter makes its own one-way request, and the other direction is logged
		// as 0.
		assertEquals("request 1: 0 bytes up, 333 bytes down", requests[0]);
		assertEquals("request 2: 1007 bytes up, 0 bytes down", requests[1]);
	}

	@Test
	public void nothingAnsweringLeavesTheRateAtZero() throws Exception
	{
		int port;
		// Binding port 0 and closing at once leaves a port that nothing listens on, so the pump's
		// connections are refused.
		try (ServerSocket closed = new ServerSocket(0))
		{
			port = closed.getLocalPort();
		}
		ThroughputPump pump = pump("http://localhost:" + port + "/cgi-bin/meter.cgi", "UD");
		// 500 ms spans about ten 50 ms cycles.
		Thread.sleep(500);
		assertEquals(0.0, pump.getDataRate(), 0.0);
	}

	@Test
	public void badSettingsThrow()
	{
		m_pump = new ThroughputPump(meter());
		// The settings are a null, an empty, a nine-letter and an unknown-letter pattern, a null
		// URL, a negative size, repetitions of 0 and 33, a zero cycle and a negative delay.
		Runnable[] settings = {
			() -> m_pump.setPattern(null),
			() -> m_pump.setPattern(""),
			() -> m_pump.setPattern("UDUDUDUDU"),
			() -> m_pump.setPattern("UX"),
			() -> m_pump.setURL(null),
			() -> m_pump.setSize(-1, m_pump.UP),
			() -> m_pump.setRepetition(0),
			() -> m_pump.setRepetition(33),
			() -> m_pump.setCycle(0),
			() -> m_pump.setDelay(-1),
		};
		for (int i = 0; i < settings.length; i++)
		{
			try
			{
				settings[i].run();
				// fail throws an AssertionError, which is not a RuntimeException, so the empty
				// catch below does not swallow it.
				fail("setting " + i + " was taken");
			}
			catch (RuntimeException e)
			{
			}
		}
	}
}
