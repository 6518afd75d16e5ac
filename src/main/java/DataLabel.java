import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;

//**************************************************************************
//      DataLabel display
//**************************************************************************
public class DataLabel extends Canvas {

    /**
     * Null means the font must be recomputed on the next paint.
     */
    private Font                m_font              = null;
    private double              m_rate              = 0;
    private double              m_limit     = 1540.0;
    private Color               m_drawColor = new Color(0, 0, 0);
    private DecimalFormat   m_formatter         = new DecimalFormat();      // Formatter for KBPS and MBPS values
    private Rectangle           m_extent            = null;                     // Extent the font was sized for

    /******************************************************************************************/
    /*  Only kept for client compatibility
    /******************************************************************************************/

    public void setThickness(int t)
    {
    }

    /******************************************************************************************/
    /*  Set the rate to display, negative rates are shown as -1, rates are capped at the limit
    /******************************************************************************************/

    public void setRate(double d)
    {
        // Negative rates are stored as -1, so they show as "-1.0 Kbps" or "-0.001 Mbps" rather
        // than being hidden.
        if (d < 0)
        {
            m_rate = -1;
        }
        else if (d > m_limit)
        {
            m_rate = m_limit;
        }
        else
        {
            m_rate = d;
        }
    }

    // Border Colors

    private static final Color      BORDER_LIGHT_GRAY   = new Color(0xec, 0xe9, 0xd8);
    private static final Color      BORDER_GRAY         = new Color(0xd4, 0xd0, 0xc8);
    private static final Color      BORDER_DARK_GRAY    = new Color(0xAC, 0xa8, 0x99);
    private static final Color      BORDER_DARKER_GRAY  = new Color(0x71, 0x6f, 0x64);

    /******************************************************************************************/
    /*  Constructor
    /******************************************************************************************/

    public DataLabel()
    {
        calculateFormat();                                                  // formatting information
    }

    /******************************************************************************************/
    /*  Only kept for client compatibility
    /******************************************************************************************/

    public void setScaleMode(int m)
    {
    }

    /******************************************************************************************/
    /*  Only kept for client compatibility
    /******************************************************************************************/

    public void setDisplayForeGround(int i)
    {
    }

    /******************************************************************************************/
    /*  Set the rate limit, which also selects the Kbps or Mbps display format
    /******************************************************************************************/

    public void setScaleMax(double max)
    {
        if (max > 0)
        {
            m_limit = max;
        }

        // Runs even when max is rejected, which also clears the cached font.
        calculateFormat();                                      // Recalculate formatting information
    }

    /******************************************************************************************/
    /*  Override handler to allow drawing the component
    /******************************************************************************************/

    public void paint(Graphics g)
    {

        calculateFontSize(g);                               // Perform the font adjustment
        g.setFont(m_font);                                  // Put the font in use
        FontMetrics metrics = g.getFontMetrics();       // Read the font metrics back
        double rate = 0.0;

        // The unit depends on the limit, not the rate. With the default limit of 1540, a rate of
        // 1540 is shown as "1.540 Mbps".
        if (m_limit < 1000.0)
        {
            rate = m_rate;
        }
        else
        {
            rate = m_rate / 1000.0;                         // Convert Kbps to Mbps
        }

        String value = m_formatter.format(rate);          // Formatted value of rate

        // The default paint comes before the borders and text so that it cannot paint over them.
        super.paint(g);                                     // Use default paint method

        // Three nested one-pixel rectangles, inset 0, 1 and 2 pixels, give the bevelled frame.
        g.setColor(BORDER_DARK_GRAY);
        g.drawRect(
            0,
            0,
            getSize().width - 1,
            getSize().height - 1);

        g.setColor(BORDER_GRAY);
        g.drawRect(
            1,
            1,
            getSize().width - 3,
            getSize().height - 3);

        g.setColor(BORDER_LIGHT_GRAY);
        g.drawRect(
            2,
            2,
            getSize().width - 5,
            getSize().height - 5);

        g.setColor(m_drawColor);

        // Using the max ascent as the baseline keeps the tallest glyphs inside the top edge. The
        // text is centred horizontally.
        g.drawString(
            value,
            (getSize().width - metrics.stringWidth(value)) / 2,
            metrics.getMaxAscent());
    }
    /******************************************************************************************/
    /*  calculate and set digital display formatting information, required when limit is set
    /******************************************************************************************/

    private void calculateFormat()
    {
        // A format change can change the text width, so the fitted font is discarded and refitted
        // on the next paint.
        m_font = null;

        if (m_limit < 1000.0)
        {
            // < 1 Mbps, Format to _ K.K Kbps

            m_formatter.setDecimalSeparatorAlwaysShown(false);
            m_formatter.setMinimumIntegerDigits(1);
            // Three integer digits are enough here because the rate is capped at a limit below
            // 1000.
            m_formatter.setMaximumIntegerDigits(3);
            m_formatter.setMaximumFractionDigits(1);
            m_formatter.setMinimumFractionDigits(1);

            m_formatter.setPositiveSuffix(" Kbps");
            // The negative suffix is also set so that the -1 used for negative rates still carries
            // its unit.
            m_formatter.setNegativeSuffix(" Kbps");
        }
        else
        {
            // > 1 Mbps, Format to M.DDD Mbps

            m_formatter.setDecimalSeparatorAlwaysShown(false);
            m_formatter.setMinimumIntegerDigits(1);
            m_formatter.setMaximumIntegerDigits(Integer.MAX_VALUE);
            m_formatter.setMaximumFractionDigits(3);
            // Exactly three decimals, so 1540 Kbps becomes "1.540 Mbps".
            m_formatter.setMinimumFractionDigits(3);

            m_formatter.setPositiveSuffix(" Mbps");
            m_formatter.setNegativeSuffix(" Mbps");
        }
    }

    /******************************************************************************************/
    /*  Set the drawing color for the gauge
    /******************************************************************************************/

    public void setDrawColor(Color c)
    {
        m_drawColor = c;
    }

    /******************************************************************************************/
    /*  Override handler to spec out the preferred size of the component
    /******************************************************************************************/

    public Dimension getPreferredSize()
    {
        return new Dimension(640, 480);
    }

    /******************************************************************************************/
    /*  Only kept for client compatibility
    /******************************************************************************************/

    public void setOrientation(int q)
    {

    }

    /******************************************************************************************/
    /*  Only kept for client compatibility
    /******************************************************************************************/

    public void setImage()
    {
    }

    /******************************************************************************************/
    /*  calculate best (optimal) font size for rendering the digital mbps display
    /******************************************************************************************/

    private void calculateFontSize(Graphics g)
    {
        // Sizes are tried from largest to smallest. The trailing 0 is only an end marker and is
        // never used as a font size.
        final int fontSizes[] =                                                 // A list of possible font sizes
            {
                72,
                70,
                68,
                66,
                64,
                62,
                60,
                58,
                56,
                54,
                52,
                50,
                48,
                46,
                44,
                42,
                40,
                38,
                36,
                34,
                32,
                30,
                28,
                26,
                24,
                22,
                20,
                18,
                16,
                15,
                14,
                13,
                12,
                11,
                10,
                9,
                8,
                6,
                4,
                0
            };

        FontMetrics metrics;
        boolean done = false;
        int point = 0;

        // iterate over list of font sizes from largest to smallest
        Rectangle extent = new Rectangle(getSize());

        // Leaves 5 pixels on each side and 1 pixel above and below for the border. A 640x480
        // canvas gives a 630x478 extent.
        extent.grow(-5,-1);

        // The fit is reused while the font is still set and the size is unchanged.
        if (m_font != null && extent.equals(m_extent))
        {
            // do not recompute
            return;
        }
        m_extent = extent;

        do
        {
            m_font = new Font(
                g.getFont().getName(),
                g.getFont().getStyle(),
                fontSizes[point]);                                  // Select the next font size

            metrics = g.getFontMetrics(m_font);                     // Read the font metrics
            done = true;                                        // Assume it fits

            // A font fits only if its height fits the extent and the sample width string "1.000
            // Mbps" fits the width.
            if (metrics.getHeight() > extent.height)    // If too tall then move to next font size
            {
                done = false;
            }
            else if (metrics.stringWidth("1.000 Mbps") > extent.width)  // if too wide then as well
            {
                done = false;
            }

            if (!done)                                          // If not done yet, check for range
            {
                point++;                                        // Move to next font size for attempt

                // When the 0 marker is reached, the loop stops and keeps the last font tried, size
                // 4, even if it does not fit.
                if (fontSizes[point] == 0)                      // If reached the end of the font list
                {
                    done = true;                                    // Quit using the last font
                }
            }
        }

        while (!done);                                          // Repeat until fit is found

    }
}
