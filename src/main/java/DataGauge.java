/*
 * Draws a value as a needle on a half-circle gauge, double-buffered through an offscreen image.
 * The setters clamp or filter their input and store it in fields. Whenever the canvas size
 * changes, update recreates the buffer and radius. It then paints the background, an optional
 * background image and an optional filled semicircle. Next it converts the rate to an angle by
 * linear or logarithmic scaling and draws a line plus a triangular pointer from the bottom-center.
 * Call setScaleMax before setRate, because the rate is clamped against whatever maximum is set at
 * that moment.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Polygon;

public class DataGauge extends Canvas implements DataDisplay
{
	/**
	 * Clamped by setRate to 0..m_scaleMax as it stood at that call; it is not re-clamped when the
	 * maximum changes later.
	 */
	private double m_rate = 0.0;
	private double m_scaleMax = 1540.0;
	private int m_scaleMode = DataDisplay.LOGARITHMIC;
	private int m_thickness = 3;
	private Color m_drawColor = new Color(0,0,0);
	private Image m_backImage = null;
	private int m_displayfg = DataDisplay.DISPLAYFOREGROUNDON;
	/**
	 * m_border and m_radius are pixel sizes computed by checkRadius only when the offscreen image
	 * is recreated, so both stay 0 until the first update.
	 */
	private int m_border;
	private int m_radius;
	/**
	 * Offscreen buffer and its Graphics; a null m_graphics marks that no buffer exists yet.
	 */
	private Image m_offImage = null;
	private Graphics m_graphics = null;

	private final static double BORDER_PERCENT = 0.05; // border as a fraction of the size
	private final static double RADIUS_PERCENT = 0.97; // pointer length as a fraction of the radius

/*************************************************************************************************/

	public void setThickness (int thickness) 
	{
		// Zero or negative thickness is ignored and the previous value is kept.
		if (thickness > 0)
		{
			this.m_thickness = thickness;
		}
	}

/*************************************************************************************************/

	private void checkRadius( Dimension dim )
	{
		// A half-circle needs width 2r and height r, so half the width is compared with the
		// height, each reduced by the 5% border. For 640x480: 320-16=304 is less than 480-48=432,
		// so the radius starts at 320.
		if ((dim.width/2 - (int)(dim.width/2*BORDER_PERCENT)) < 
					(dim.height-(2*(int)(dim.height*BORDER_PERCENT))))
		{
			this.m_radius = dim.width/2;
		}
		else
		{
			this.m_radius = dim.height;
		}
		// The border is 5% of the chosen radius and is then taken off both sides; for 640x480 the
		// border is 16 and the radius ends at 320-32=288.
		this.m_border = (int) (this.m_radius*BORDER_PERCENT); 
		this.m_radius -= 2*this.m_border;
	}

/*************************************************************************************************/

	public void setRate (double rate)
	{
		// Negative input becomes 0, and input above the current maximum becomes the maximum.
		if (rate < 0) 
		{
			this.m_rate = 0;
		}
		else if (rate > this.m_scaleMax)
		{
			this.m_rate = this.m_scaleMax;
		}
		else
		{
			this.m_rate = rate;
		}
	}

/*************************************************************************************************/
		
	public void setScaleMode(int scaleMode)
	{
		// Any value other than LOGARITHMIC selects LINEAR.
		if (scaleMode == DataDisplay.LOGARITHMIC)
		{
			this.m_scaleMode = scaleMode;
		}
		else this.m_scaleMode = DataDisplay.LINEAR;
	}

/*************************************************************************************************/
		
	public void setDisplayForeGround(int disp)
	{
		// Only DISPLAYFOREGROUNDOFF is stored as given; every other value turns the foreground on.
		if (disp == DataDisplay.DISPLAYFOREGROUNDOFF)
		{
			this.m_displayfg = disp;
		}
		else this.m_displayfg = DataDisplay.DISPLAYFOREGROUNDON;
	}

/*************************************************************************************************/
		
	public void setScaleMax(double max)
	{
		// Non-positive maxima are ignored, so linear scaling always divides by a positive maximum.
		if ( max > 0.0 )
		{
			this.m_scaleMax = max;
		}
	}

/*************************************************************************************************/
		
	public void update(Graphics g)
	{
		Dimension d = this.getSize();

		// The null test comes first so m_offImage is never read before it exists; a resize yields
		// a new buffer and a recomputed radius.
		if (this.m_graphics == null || this.m_offImage.getWidth(this) != d.width || this.m_offImage.getHeight(this) != d.height)
		{
			this.m_offImage = createImage(d.width, d.height);
			this.m_graphics = this.m_offImage.getGraphics();
			checkRadius (d);
		}
		
		// completely erase the background
		this.m_graphics.setColor(getBackground());
		// Clearing the whole buffer each frame removes the previous needle.
		this.m_graphics.fillRect(0,0,d.width,d.height);

		if (this.m_backImage != null)
		{
			this.m_graphics.drawImage( this.m_backImage, 0, 0, this );
		}

		// get the middle of the bottom of the canvas
		Point center = new Point(d.width/2, d.height - this.m_border);

		/* draw semicircle in foreGround */
		if ( this.m_displayfg == DataDisplay.DISPLAYFOREGROUNDON )
		{
			this.m_graphics.setColor(getForeground());
			this.m_graphics.fillArc(center.x-this.m_radius, center.y-this.m_radius,
							 	2*this.m_radius, 2*this.m_radius, 0, 180);
		}
		// The angle runs in degrees from 0 (needle pointing left) to 180 (pointing right). Log
		// example: rate 100 with maximum 10000 gives ln100/ln10000=0.5, so 90 degrees; rates below
		// 1 have a negative logarithm and Math.max holds them at 0.
		double degree = 0.0;
		if (this.m_rate <= 0.0)
		{
			degree = 0.0;
		}
		else if (this.m_scaleMode == DataDisplay.LINEAR)
		{
			// For example, a rate of 770 with a maximum of 1540 gives 90 degrees, so the needle
			// points straight up.
			degree = (this.m_rate/this.m_scaleMax)*180.0;
		}
		else degree = Math.max(0.0, (Math.log(this.m_rate) / Math.log(this.m_scaleMax))*180.0); 

		// get size of the forevector
		Point forevector = new Point(center);
		// The needle tip lies at 97% of the radius along the angle. Cosine and sine are subtracted
		// because angle 0 must point left and screen y grows downward, so a positive sine moves
		// the tip up.
		double factor1 = RADIUS_PERCENT*this.m_radius;
		double adj1 = factor1*Math.cos((degree*Math.PI)/180.0);
		double opp1 = factor1*Math.sin((degree*Math.PI)/180.0);
		forevector.x -= (int) adj1;
		forevector.y -= (int) opp1;

		// now get the vector [forward right]
		Point forwardRight = new Point(center);
		// forwardRight and forwardLeft are the center shifted m_thickness pixels perpendicular to
		// the needle (angle -90 and +90), one on each side, forming the base of the triangular
		// pointer.
		adj1 = this.m_thickness*Math.cos(((degree-90.0)*Math.PI)/180.0);
		opp1 = this.m_thickness*Math.sin(((degree-90.0)*Math.PI)/180.0);
		forwardRight.x -= (int) adj1;
		forwardRight.y -= (int) opp1;

		// same vectoring to (left)	
		Point forwardLeft = new Point(center);
		adj1 = this.m_thickness*Math.cos(((degree+90.0)*Math.PI)/180.0);
		opp1 = this.m_thickness*Math.sin(((degree+90.0)*Math.PI)/180.0);
		forwardLeft.x -= (int) adj1;
		forwardLeft.y -= (int) opp1;
	
 		// create the triangle here
		Polygon pointer = new Polygon();
		pointer.addPoint(forwardRight.x, forwardRight.y);
		pointer.addPoint(forwardLeft.x, forwardLeft.y);
		pointer.addPoint(forevector.x,forevector.y);

		// now draw line from middle of the arc section along the degree	
		this.m_graphics.setColor( this.m_drawColor );
		// The line and the filled triangle share m_drawColor; the line marks the full needle even
		// when the thickness is small.
		this.m_graphics.drawLine(center.x, center.y,forevector.x, forevector.y);
		this.m_graphics.fillPolygon(pointer);
		// Only the finished buffer is copied to the screen graphics.
		g.drawImage(this.m_offImage,0,0,this);
	}

/*************************************************************************************************/
		
	public void setDrawColor(Color drawColor)
	{
		this.m_drawColor = drawColor;
	}

/*************************************************************************************************/

	public void setOrientation(int orientation)
	{
		// just a place holder to conform to meter 
	}

/*************************************************************************************************/

	public Dimension getPreferredSize()
	{
		// Fixed preferred size of 640x480 pixels reported to layout managers.
		return new Dimension(640, 480);
	}


/*************************************************************************************************/

	public void setImage ( Image img )
	{
		// Blocks the calling thread until MediaTracker has the image loaded; if waiting throws,
		// the background image is dropped and update draws none.
		this.m_backImage = img;
		MediaTracker tracker = new MediaTracker(this);
    	try 
    	{
			tracker.addImage( this.m_backImage, 0 );
      		tracker.waitForAll();
    	}
		catch (Exception err) 
		{
			m_backImage = null;
		}
	}
/*************************************************************************************************/

}
