/*
 * Bar-meter applets are shown in a frame and drawn into images at given rates. Single pixels are
 * then checked against the back, fore and draw colours. This covers a horizontal linear bar, a
 * redraw after a resize and a thickness change, and an upright logarithmic bar.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;

public class MeterTest
{
	/**
	 * The three constants match the BackColor, ForeColor and DrawColor parameters the tests pass.
	 */
	private static final int BACK = 0xffffff;
	private static final int FORE = 0x000000;
	private static final int DRAW = 0xff0000;

	private Frame m_frame;

	@After
	public void close()
	{
		m_frame.dispose();
	}

	private DataMeter meter(int width, int height, String... params)
	{
		// The parameters are name/value pairs; the frame is kept so that close can dispose of it.
		ond applet = TestHost.applet(params);
		m_frame = TestHost.show(applet, width, height);
		return (DataMeter) applet.getComponent(0);
	}

	private static int rgb(BufferedImage image, int x, int y)
	{
		// Masking drops the alpha byte so that pixels compare with plain RGB constants.
		return image.getRGB(x, y) & 0xffffff;
	}

	@Test
	public void sideToSideLinearFillsTheForeground() throws Exception
	{
		// 20 px thick in a 40 px high box: 10 px border, 280 px of bar
		DataMeter meter = meter(300, 40, "DisplayMode", "1", "Orientation", "0", "ScaleMode", "0", "ScaleMax", "1000",
				"DisplayForeColor", "0", "Thickness", "20", "BackColor", "ffffff", "ForeColor", "000000", "DrawColor", "ff0000");
		BufferedImage image = TestHost.draw(meter, 500);
		// 500 of 1000 fills half of the 280 px bar, so the draw colour runs from x 10 to 150: x
		// 148 is inside it and x 151 is past it, in the foreground. y 20 is the middle of the bar.
		assertEquals(DRAW, rgb(image, 11, 20));
		assertEquals(DRAW, rgb(image, 148, 20));
		assertEquals(FORE, rgb(image, 151, 20));
		assertEquals(FORE, rgb(image, 288, 20));
		// y 5 lies in the 10 px border above the bar, and x 295 lies beyond the bar's end at 290.
		assertEquals(BACK, rgb(image, 11, 5));
		assertEquals(BACK, rgb(image, 295, 20));
	}

	@Test
	public void redrawsAfterAResizeAndANewThickness() throws Exception
	{
		DataMeter meter = meter(300, 40, "DisplayMode", "1", "Orientation", "0", "ScaleMode", "0", "ScaleMax", "1000",
				"Thickness", "20", "BackColor", "ffffff", "DrawColor", "ff0000");
		TestHost.draw(meter, 1000);
		// The parent is the applet, and resizing and validating it widens the meter to 600 px, so
		// the bar runs on to 590.
		meter.getParent().setSize(600, 40);
		meter.getParent().validate();
		assertEquals("the bar runs on to 590 px", DRAW, rgb(TestHost.draw(meter, 1000), 580, 20));

		// A 10 px bar in a 40 px box leaves (40 - 10) / 2 = 15 px of border, so y 12 is
		// background.
		meter.setThickness(10);
		assertEquals("the border grows to 15 px", BACK, rgb(TestHost.draw(meter, 1000), 20, 12));
	}

	@Test
	public void uprightLogarithmicSkipsTheForeground() throws Exception
	{
		DataMeter meter = meter(40, 300, "DisplayMode", "1", "Orientation", "1", "ScaleMode", "1", "ScaleMax", "10000",
				"DisplayForeColor", "1", "Thickness", "20", "BackColor", "ffffff", "ForeColor", "000000", "DrawColor", "ff0000");
		// log 100 / log 10000: half of the 280 px, from the bottom up
		BufferedImage image = TestHost.draw(meter, 100);
		// The bar grows up from y 290, and 140 px reaches y 150, so y 151 is drawn while y 148
		// shows the background rather than the foreground.
		assertEquals(DRAW, rgb(image, 20, 288));
		assertEquals(DRAW, rgb(image, 20, 151));
		assertEquals(BACK, rgb(image, 20, 148));
		// x 5 lies in the 10 px side border.
		assertEquals(BACK, rgb(image, 5, 200));
	}
}
