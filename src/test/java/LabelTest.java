/*
 * A label-mode applet is built with a given ScaleMax. TestHost.paint captures the string and
 * colour the label hands to drawString, which lets the tests check the unit choice, the decimals
 * and the capping of the rate.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import org.junit.Test;

public class LabelTest
{
	private static DataLabel label(String scaleMax)
	{
		// DrawColor ff0000 is the colour the text is expected to come out in, Color.RED.
		return (DataLabel) TestHost.applet("DisplayMode", "0", "ScaleMax", scaleMax, "DrawColor", "ff0000").getComponent(0);
	}

	@Test
	public void showsKbpsBelowScaleMaxThousandAndMbpsFromThousand()
	{
		DataLabel label = label("500");
		label.setRate(123.44);
		TestHost.Text text = TestHost.paint(label);
		assertEquals("123.4 Kbps", text.m_string);
		assertEquals(Color.RED, text.m_color);

		label = label("1000");
		label.setRate(456);
		// With ScaleMax 1000 even 456 is shown in Mbps: 456 / 1000 = 0.456, with three decimals.
		assertEquals("0.456 Mbps", TestHost.paint(label).m_string);

		label = label("200000");
		label.setRate(123456);
		assertEquals("123.456 Mbps", TestHost.paint(label).m_string);
	}

	@Test
	public void ratesAreCappedAtScaleMax()
	{
		DataLabel label = label("500");
		label.setRate(800);
		// A rate of 800 above ScaleMax 500 is shown as 500.0, the cap.
		assertEquals("500.0 Kbps", TestHost.paint(label).m_string);
	}
}
