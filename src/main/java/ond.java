/*
 * Applet that builds one display canvas from its parameters, drives a ThroughputPump, and once a
 * second pushes the pump's data rate into the canvas. init reads DisplayMode to build a label,
 * meter or gauge canvas, then configures the pump from the URL, size, pattern, repetition, cycle
 * and delay parameters. start launches the pump and a repaint thread whose loop calls repaint.
 * stop ends that thread and discards the pump, so the next start builds a new one. Each parameter
 * helper falls back to the field default when the parameter is absent or empty.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class ond extends Applet implements Runnable
{
	/**
	 * Held as Object and cast to DataLabel, DataMeter or DataGauge according to m_displayMode, so
	 * the two must always agree.
	 */
	private Object m_display = null;
  private ThroughputPump m_pump = null;
	/**
	 * Written by stop on the applet thread and read by the repaint loop; volatile makes the write
	 * visible to that loop.
	 */
	private volatile boolean m_done = false;
	private Thread m_thread = null;
  /**
   * Milliseconds the repaint thread sleeps between rate updates.
   */
  private int m_repaintDelay = 1000;
	private int m_displayMode = DataDisplay.LABEL_MODE;

	// Applet Parameters
	private String m_UrlParam = "http://www.bandwidth-meter.example/cgi-bin/meter.cgi";
	/**
	 * These defaults apply whenever the matching parameter is missing or empty.
	 */
	private int m_SendSizeParam = 1007;
	private int m_ReadSizeParam = 1007;
	private int m_RepetitionParam = 1;
	private int m_CycleParam = 4271;
	private int m_DelayParam = 500;
	private String m_PatternParam = "UD";
	private Color m_backColorParam = new Color(255,255,255); // white
	private Color m_foreColorParam = new Color(0,0,0);       // black
	private Color m_drawColorParam = new Color(0x16,0x74,0x74);
	private String m_fontParam = "Monospaced";
	private int m_displayForeColorParam = DataDisplay.DISPLAYFOREGROUNDOFF;
	private int m_thicknessParam = 6; 
	private double m_scaleMaxParam = 9000; 
	private int m_scaleModeParam = DataDisplay.LOGARITHMIC;
	private int m_orientationParam = DataDisplay.VERTICAL;
	private String m_backImageParam = null;

	/**
	 * Parameter names passed to getParameter and listed by getParameterInfo.
	 */
	private final String UrlParam = "URL";
	private final String sendSizeParam = "SendSize";
	private final String readSizeParam = "ReadSize";
	private final String cycleParam = "Cycle";
	private final String patternParam = "Pattern";
	private final String repetitionParam = "Repetition";
	private final String delayParam = "Delay";
	private final String displayModeParam = "DisplayMode";
	private final String backColorParam = "BackColor";
	private final String foreColorParam = "ForeColor";
	private final String drawColorParam = "DrawColor";
	private final String backImageParam = "BackImage";
	private final String fontParam = "Font";
	private final String displayForeColorParam = "DisplayForeColor";
	private final String orientationParam = "Orientation";
	private final String scaleMaxParam = "ScaleMax";
	private final String scaleModeParam = "ScaleMode";
	private final String thicknessParam = "Thickness";

/*************************************************************************************************/

// Applet interface
	
public void stop() 
{
	// Setting m_done lets the loop exit after its current sleep, so stop can wait up to about
	// m_repaintDelay before the pump is stopped.
	this.m_done = true;
	while (m_thread.isAlive()); // wait for the thread to die
	// The pump is stopped only after the repaint thread is gone, since that thread calls
	// m_pump.getDataRate; setting it to null makes start build a fresh pump.
	m_pump.stopPump();
	m_pump = null;
}

/*************************************************************************************************/

public void repaint() 
{
	// Overrides the applet's repaint so every repaint request first copies the pump's current rate
	// into the display, using the cast that matches the mode chosen in initForm.
	switch (this.m_displayMode) 
	{
		case DataDisplay.LABEL_MODE:
			((DataLabel)this.m_display).setRate(m_pump.getDataRate());
			break;

		case DataDisplay.METER_MODE:
			((DataMeter)this.m_display).setRate(m_pump.getDataRate());
			break;

		case DataDisplay.GAUGE_MODE:
			((DataGauge)this.m_display).setRate(m_pump.getDataRate());
			break;

		default:
			break;
	}
	// Repaints the applet itself, then the display canvas.
	super.repaint();
	((Canvas) this.m_display).repaint();
}

/*************************************************************************************************/

public String[][] getParameterInfo() 
{
	//"paramName", "type", "description"
	String pinfo[][] = 
	{
		{UrlParam,             "String",  "URL, like \"http://www.xyz.com/Script.pl\""},
		{sendSizeParam,        "Int",     "Outbound buffer size in bytes, like \"4096\""},
		{readSizeParam,        "Int",     "Inbound buffer size in bytes, like \"4096\""},
		{cycleParam,           "Int",     "Cycle time, in milliseconds, like \"2000\""},
		{patternParam,         "String",  "Pattern for Upload & Download, like \"UDUD...\""},
		{repetitionParam,      "Int",     "Repetition of pattern, like \"1\""},
		{delayParam,           "Int",     "Delay, in milliseconds, between URL operations, like \"500\""},
		{displayModeParam,     "Int",     "Display Mode, \"0\"=label, \"1\"=meter, \"2\"=gauge"},
		{backColorParam,       "Int",     "Background color in hex digits, format \"rrggbb\""},
		{foreColorParam,       "Int",     "Foreground color in hex digits, format \"rrggbb\""},
		{drawColorParam,       "Int",     "Drawing color in hex digits, format \"rrggbb\""},
		{backImageParam,       "String",  "Background image, format \"<path>/<gif file>\""},
		{fontParam,            "String",  "Font name"},
		{displayForeColorParam, "Int",    "Display foreground color, \"0\"=display, \"1\"=nodisplay"},
		{orientationParam,     "Int",     "Orientation, \"0\"=horizontal, \"1\"=vertical"},
		{scaleMaxParam,        "Double",  "Maximum throughput in Kbps, like \"56.0\""},
		{scaleModeParam,       "String",  "Scaling factor, \"1\"=Logarithmic\" or \"0\"=Linear"},
		{thicknessParam,       "String",  "Drawing thickness in pixels"},
	};
	// Each row holds a parameter's name, type and description.
	return (pinfo);
}

/*************************************************************************************************/

private double paramToDouble(String param, double d)
{
	// A missing or empty parameter keeps the default d; otherwise Double.valueOf parses it, and a
	// malformed value throws NumberFormatException.
	String val = getParameter(param);
	if ((val != null) && (val.length() > 0))
	{
		d = Double.valueOf(val).doubleValue();
	}
	return (d);
}

/*************************************************************************************************/

private void initForm() 
{
	// DisplayMode must be 0, 1 or 2; any other value makes init fail with a RuntimeException.
	this.m_displayMode = paramToInt(displayModeParam, m_displayMode);
	switch (m_displayMode)
	{
		case DataDisplay.LABEL_MODE:
			initLabel();
			break;

		case DataDisplay.METER_MODE:
			initMeter();
			break;

		case DataDisplay.GAUGE_MODE:
			initGauge();
			break;

		default:
			throw new RuntimeException("U/I Mode not set");
	}
  // BorderLayout's center region makes the single canvas fill the applet.
  setLayout(new BorderLayout());
	add ((Canvas)m_display,"Center");
}

/*************************************************************************************************/

private Image paramToImage(String param, Image img )
{
	// Image paths are resolved against the applet's code base; getImage returns before loading,
	// and loading is left to the canvas's setImage.
	String val = getParameter(param);
	if ((val != null) && (val.length() > 0))
	{
		img = getImage(this.getCodeBase(), val);
	}
	else if (null != m_backImageParam && m_backImageParam.length() > 0 )
	{
		img = getImage(this.getCodeBase(), m_backImageParam);
	}
	return (img);
}

/*************************************************************************************************/

private void initGauge()
{
	// The gauge gets colors, the foreground switch, thickness, maximum and scale mode; setScaleMax
	// runs here, before any setRate call from repaint.
	this.m_display = new DataGauge();
	DataGauge g = (DataGauge) this.m_display;

	g.setBackground(paramToColor(backColorParam, m_backColorParam));
	g.setForeground(paramToColor(foreColorParam, m_foreColorParam));
	g.setDrawColor(paramToColor(drawColorParam, m_drawColorParam));
	g.setDisplayForeGround(paramToInt(displayForeColorParam, m_displayForeColorParam));
	g.setThickness(paramToInt(thicknessParam, m_thicknessParam));
	g.setScaleMax(paramToDouble(scaleMaxParam, m_scaleMaxParam));
	g.setScaleMode(paramToInt(scaleModeParam, m_scaleModeParam));

	// Passing null as the default means no image is set when the parameter is absent.
	Image img = paramToImage(backImageParam, null);
	if (null != img)
	{
		g.setImage(img);
	}
}

/*************************************************************************************************/

private Color paramToColor(String param, Color c) 
{
	// Expects six hex digits in rrggbb order, each pair decoded separately; "167474" gives red
	// 0x16, green 0x74 and blue 0x74. Fewer than six characters makes substring throw.
	String val = getParameter(param);
	if ((val != null) && (val.length() > 0)) 
	{
		int red = Integer.decode("0x"+val.substring(0,2)).intValue();
		int green = Integer.decode("0x"+val.substring(2,4)).intValue();
		int blue = Integer.decode("0x"+val.substring(4,6)).intValue();
		c = new Color( red, green, blue);
	}
	return c;
}

/*************************************************************************************************/

public void start() 
{
	// The first pump comes from init; after stop drops it, a new one is built from the same
	// parameters.
	if (null == m_pump)	{initPump();} // stop() let the last pump go
	this.m_done = false;
	// A new Thread is created each time, since a finished Thread cannot be restarted.
	this.m_thread = new Thread(this);
	this.m_thread.start();
	this.m_pump.start();
}

/*************************************************************************************************/

public String getAppletInfo() 
{
	return "Name: ond (network bandwidth meter)\r\n" +
			"Created with Microsoft Visual J++ Version 1.1";
}

/*************************************************************************************************/

private void initPump() 
{
	// The read size configures the DOWN direction and the send size the UP direction.
	m_pump = new ThroughputPump(paramToString(this.UrlParam, this.m_UrlParam));
	m_pump.setSize(paramToInt(this.readSizeParam, this.m_ReadSizeParam),m_pump.DOWN);
	m_pump.setSize(paramToInt(this.sendSizeParam, this.m_SendSizeParam),m_pump.UP);
	m_pump.setPattern(paramToString(this.patternParam, this.m_PatternParam));
	m_pump.setRepetition(paramToInt(this.repetitionParam, this.m_RepetitionParam));
	m_pump.setCycle(paramToInt(this.cycleParam, this.m_CycleParam));
	m_pump.setDelay(paramToInt(this.delayParam, this.m_DelayParam));
}

/*************************************************************************************************/

private void initMeter() 
{
	// Takes the same settings as the gauge, plus orientation.
	this.m_display = new DataMeter();
	DataMeter dm = (DataMeter)this.m_display;
	dm.setBackground(paramToColor(this.backColorParam,this.m_backColorParam));
	dm.setForeground(paramToColor(this.foreColorParam,this.m_foreColorParam));
	dm.setDrawColor(paramToColor(this.drawColorParam,this.m_drawColorParam));
	dm.setDisplayForeGround(paramToInt(this.displayForeColorParam, this.m_displayForeColorParam));
	dm.setThickness(paramToInt(this.thicknessParam, this.m_thicknessParam));
	dm.setScaleMax(paramToDouble(this.scaleMaxParam, this.m_scaleMaxParam));
	dm.setScaleMode(paramToInt(this.scaleModeParam, this.m_scaleModeParam));
	dm.setOrientation(paramToInt(this.orientationParam, this.m_orientationParam));
	Image img = paramToImage(backImageParam, null);
	if (null != img)	{dm.setImage(img);}
}

/*************************************************************************************************/

public void run() 
{
	// Any exception, including InterruptedException from sleep, ends the loop silently, after
	// which no more rate updates happen.
	try 
	{
		while (!m_done) 
		{
			// Sleeping before the first repaint means the first rate appears about m_repaintDelay
			// after start.
			Thread.sleep(m_repaintDelay);
			repaint();
		}
	} 
	catch (Exception ex)
	{
		return;
	}
}
/*************************************************************************************************/

public void init() 
{
	// The display is built before the pump; start relies on init having created both.
	initForm();
	initPump();
}

/*************************************************************************************************/

private void initLabel() 
{
	this.m_display = new DataLabel();
  DataLabel datalabel = (DataLabel) this.m_display;
	datalabel.setBackground(paramToColor(this.backColorParam,this.m_backColorParam));
	datalabel.setForeground(paramToColor(this.foreColorParam,this.m_foreColorParam));
	datalabel.setDrawColor(paramToColor(this.drawColorParam,this.m_drawColorParam));
	String fontName = paramToString(this.fontParam, this.m_fontParam);
	if (fontName != null)
	{
		// The font is fixed to plain style at 12 points.
		Font font = new Font(fontName, Font.PLAIN, 12);
		datalabel.setFont(font);
	}
	// The label takes colors, font and maximum only.
	datalabel.setScaleMax(paramToDouble(this.scaleMaxParam, this.m_scaleMaxParam));
}

/*************************************************************************************************/

private int paramToInt(String param, int value)
{
	String val = getParameter(param);
	if ((val != null) && (val.length() > 0))
	{
		// Integer.parseInt accepts decimal text only, so non-numeric input throws
		// NumberFormatException.
		value = Integer.parseInt(val);
	}
	return (value);
}

/*************************************************************************************************/

private String paramToString(String param, String value)
{
	String val = getParameter(param);
	if ((val != null) && (val.length() > 0))
	{
		// A non-empty value replaces the default as given.
		value = val;
	}
	return value;
}

/*************************************************************************************************/

}  // end of ond class
