import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;

//**************************************************************************
//      DataMeter controller
//**************************************************************************

public class DataMeter extends Canvas implements DataDisplay
{
    /**
     * Horizontal or vertical fill bar showing the rate as a fraction of scaleMax, drawn through an
     * offscreen image.
     */
    private double      m_rate              = 0.0;
private int     m_orientation   = HORIZONTAL;
private double      m_scaleMax      = 1540.0;
private int     m_scaleMode     = LOGARITHMIC;
private int     m_thickness     = 3;
private Color       m_drawColor     = new Color(0, 0, 0);
private Image   m_backImage     = null;
private int     m_displayfg     = DISPLAYFOREGROUNDON;
private Image   m_offImage      = null;
private Graphics    m_graphics      = null;
private int     m_border        = 0;

    //**********************************************************
//      setThickness
        //Sets the pixel thickness of the fill bar (bar around value)
        //Default 3 pixels
    //**********************************************************

    public void setThickness(int n)
    {
        if (n > 0)
        {
            m_thickness = n;
        }
    }

    //**********************************************************
//      setRate
        //Sets the rate to be displayed
    //**********************************************************

    public void setRate(double rate)
    {
        if (rate < 0)
            m_rate = 0;
        else if (rate > m_scaleMax)
            m_rate = m_scaleMax;
        else m_rate = rate;
    }

    //**********************************************************
//      setScaleMode
        //Linear or Log scale mode
    //**********************************************************

    public void setScaleMode(int m)
    {
        if (m == LOGARITHMIC)
            m_scaleMode = m;
        else m_scaleMode = LINEAR;
    }

    //**********************************************************
//      setDisplayForeGround
    //**********************************************************

    public void setDisplayForeGround(int i)
    {
        //i = 0 (default) fill the bar area with the foreground color
        //i == 1 skip the foreground fill
        if (i == DISPLAYFOREGROUNDOFF)
            m_displayfg = i;
        else m_displayfg = DISPLAYFOREGROUNDON;
    }

    //**********************************************************
//      setScaleMax
        //Sets the scale max
        //Default is 1540
    //**********************************************************

    public void setScaleMax(double max)
    {
        if (max > 0)
            m_scaleMax = max;
    }

    //**********************************************************
//      paint
    //**********************************************************

    public void paint(Graphics g)
    {
        // Paint goes through update so that both paths draw through the offscreen buffer.
        update(g);
    }

    //**********************************************************
//      update
    //**********************************************************

    public void update(Graphics g)
    {
        Dimension size = getSize(); //the current size of the component
        // The null test on m_graphics guards m_offImage, so the buffer is rebuilt only on first
        // use or when the size changes.
        if (m_graphics == null || m_offImage.getWidth(this) != size.width || m_offImage.getHeight(this) != size.height)
        {
            m_offImage = createImage(size.width, size.height);
            m_graphics = m_offImage.getGraphics();
        }
        // Runs on every frame because orientation and size both affect the clamp and the border.
        checkThickness(size); //Thickness can change due to size
        m_graphics.setColor(getBackground());
        m_graphics.fillRect(0,0, size.width, size.height);
        //now write the back image
        if (m_backImage != null)
            m_graphics.drawImage(m_backImage, 0, 0, this);

        if (m_displayfg == DISPLAYFOREGROUNDON)
        {
            m_graphics.setColor(getForeground());
            m_graphics.fillRect(m_border, m_border, size.width - 2*m_border,size.height - 2*m_border);
        }

        //Calculate the fill value (the rate by percent of total width)
        double fillPct = 0.0;
        // In log mode, a rate below 1 gives a negative fraction and a rate equal to scaleMax gives
        // 1. getLength clamps the result to the range 0 to 1.
        if (m_rate <= 0)
            fillPct = 0.0;
        else if (m_scaleMode == LINEAR)
            fillPct = m_rate/m_scaleMax;
        else fillPct = Math.log(m_rate)/Math.log(m_scaleMax);

        m_graphics.setColor(m_drawColor);

        if (m_orientation == VERTICAL)
        {
            // The vertical bar grows upward from the bottom border.
            int y = getLength(size.height - 2*m_border, fillPct);
            m_graphics.fillRect(m_border, size.height - m_border - y, m_thickness, y);
        }
        else
        {
            int x = getLength(size.width - 2*m_border, fillPct);
            m_graphics.fillRect(m_border, m_border, x, m_thickness);
        }
        // Now copy to screen;
        g.drawImage(m_offImage, 0, 0, this);
    }

    //**********************************************************
//      setDrawColor
        //Changes the draw color (bar color) of the fill bar
        //Default is black
    //**********************************************************

    public void setDrawColor(Color c)
    {
        m_drawColor = c;
    }


    //**********************************************************
//      checkThickness
        //Check thickness against the drawing area
    //**********************************************************

    private void checkThickness(Dimension size)
    {
        int drawingArea = 0;
        if (m_orientation == HORIZONTAL)
            drawingArea = size.height;
        else drawingArea = size.width;
        // The clamp overwrites m_thickness, so a later larger size keeps the reduced value until
        // setThickness is called again.
        if (m_thickness > drawingArea)
        {
            m_thickness = drawingArea;
            m_border = 0;
        }
        else m_border = (drawingArea - m_thickness)/2;
    }

    //**********************************************************
//      getPreferredSize
    //**********************************************************

    public Dimension getPreferredSize()
    {
        return new Dimension(640, 480);
    }

    //**********************************************************
//      setImage
        //Sets the image for the canvas
    //**********************************************************

    public void setImage(Image backImage)
    {
        m_backImage = backImage;

        MediaTracker tracker = new MediaTracker(this);

        try
        {
            tracker.addImage(m_backImage,0);
            tracker.waitForAll();
        }
        catch (Exception e)
        {
            m_backImage = null;
        }
    }

    //**********************************************************
//      getLength
        //Returns the length (in pixels) to fill given the percentage to fill
    //**********************************************************

    private int getLength(int widthOrHeight, double fillPct)
    {
        // Truncates toward zero, then keeps the result between 0 and widthOrHeight. For 300 pixels
        // at 0.5, the length is 150.
        int n = (int)(widthOrHeight * fillPct);
        if (n < 0)
            n = 0;
        else if (n > widthOrHeight)
            n = widthOrHeight;
        return n;
    }

    //**********************************************************
//      setOrientation
        //sets the orientation of the bar (flat up or side to side)
        // 0 = sidetoside    1 = upright    defaults to 0
    //**********************************************************

    public void setOrientation(int n)
    {
        if (n == VERTICAL)
            m_orientation = VERTICAL;
        else m_orientation = HORIZONTAL;
    }
}
