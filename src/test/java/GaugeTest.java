/*
 * The gauge applet is shown in a frame and drawn into images at chosen rates. Single pixels then
 * show the pointer's angle, and show that its pivot and length scale with the component's size.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.awt.Frame;
import java.awt.image.BufferedImage;
import org.junit.After;
import org.junit.Test;

public class GaugeTest
{
	/**
	 * This is the DrawColor parameter; pixels are compared after masking off alpha.
	 */
	private static final int DRAW = 0xff0000;

	private Frame m_frame;

	@After
	public void close()
	{
		m_frame.dispose();
	}

	@Test
	public void pointerTurnsWithTheRate() throws Exception
	{
		// in a 200 x 120 box the pointer turns about (100, 115), 87 px long
		ond applet = TestHost.applet("DisplayMode", "2", "ScaleMode", "0", "ScaleMax", "1000", "DrawColor", "ff0000");
		// TestHost.show places the applet at 0,0 with this size, inside a frame 100 px larger each
		// way.
		m_frame = TestHost.show(applet, 200, 120);
		DataGauge gauge = (DataGauge) applet.getComponent(0);

		BufferedImage image = TestHost.draw(gauge, 0);
		// At rate 0 the pointer lies flat to the left: (50, 115) is 50 px left of the pivot,
		// within the 87 px length.
		assertEquals("along the left at 0", DRAW, image.getRGB(50, 115) & 0xffffff);
		assertNotEquals(DRAW, image.getRGB(100, 60) & 0xffffff);

		image = TestHost.draw(gauge, 500);
		// 500 of ScaleMax 1000 is half scale, so the pointer stands upright: (100, 60) is 55 px
		// above the pivot.
		assertEquals("straight up at half scale", DRAW, image.getRGB(100, 60) & 0xffffff);
		assertNotEquals(DRAW, image.getRGB(50, 115) & 0xffffff);

		// resized to 400 x 240 it turns about (200, 230), 174 px long
		applet.setSize(400, 240);
		// validate lays the applet out again so the gauge takes the new size; (200, 70) is 160 px
		// above the new pivot, within 174 px.
		applet.validate();
		assertEquals(DRAW, TestHost.draw(gauge, 500).getRGB(200, 70) & 0xffffff);
	}
}
