import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import javax.swing.DebugGraphics;

// The host's part in the tests: it hands the applet its parameters, as javaws does from the JNLP,
// and shows it in a window, so that the meter and the gauge can draw.
public class TestHost implements AppletStub
{
	private final Map<String, String> m_params = new HashMap<String, String>();

/*************************************************************************************************/

public static ond applet(String... nameValues)
{
	TestHost host = new TestHost();
	// Names and values alternate; an odd count throws, and a repeated name keeps its last value.
	for (int i = 0; i < nameValues.length; i += 2)
	{
		host.m_params.put(nameValues[i], nameValues[i + 1]);
	}
	ond applet = new ond();
	// The stub must be set before init(), which reads the parameters through it.
	applet.setStub(host);
	applet.init();
	return applet;
}

/*************************************************************************************************/

public static Frame show(ond applet, int width, int height)
{
	Frame frame = new Frame();
	// With no layout manager setBounds fixes the applet's size; the extra 100 px leaves room for
	// the frame's insets.
	frame.setLayout(null);
	frame.add(applet);
	applet.setBounds(0, 0, width, height);
	frame.setSize(width + 100, height + 100);
	frame.setVisible(true);
	return frame;
}

/*************************************************************************************************/

// what a shown meter or gauge draws for the rate
public static BufferedImage draw(Component display, double rate) throws Exception
{
	((DataDisplay) display).setRate(rate);
	BufferedImage image = new BufferedImage(display.getWidth(), display.getHeight(), BufferedImage.TYPE_INT_RGB);
	// invokeAndWait returns only after the event thread has drawn, so the image is complete.
	EventQueue.invokeAndWait(() -> display.update(image.getGraphics()));
	return image;
}

/*************************************************************************************************/

// the text and the colour the label draws
public static Text paint(DataLabel label)
{
	Text text = new Text(new BufferedImage(320, 80, BufferedImage.TYPE_INT_RGB).getGraphics());
	label.paint(text);
	return text;
}

/**
 * drawString records the string and colour instead of drawing them.
 */
public static class Text extends DebugGraphics
{
	public String m_string;
	public Color m_color;

	Text(Graphics g)
	{
		super(g);
	}

	public void drawString(String string, int x, int y)
	{
		m_string = string;
		m_color = getColor();
	}
}

/*************************************************************************************************/

public String getParameter(String name)
{
	return m_params.get(name);
}

public boolean isActive()
{
	return true;
}

public URL getDocumentBase()
{
	return null;
}

public URL getCodeBase()
{
	return null;
}

public AppletContext getAppletContext()
{
	return null;
}

public void appletResize(int width, int height)
{
}
}
