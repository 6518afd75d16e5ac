/*
 * Common contract for the display canvases. The integer constants select the display mode,
 * orientation, scale mode and whether the foreground is painted. The setters configure drawing and
 * push the current rate value into the canvas.
 */
import java.awt.Color;
import java.awt.Image;

public interface DataDisplay
{
	/**
	 * Mode values are read from the DisplayMode applet parameter to choose which canvas gets
	 * built.
	 */
	public static final int LABEL_MODE = 0;
	public static final int METER_MODE = 1;
	public static final int GAUGE_MODE = 2;
	public static final int VERTICAL = 1;
	public static final int HORIZONTAL = 0;
	public static final int LINEAR = 0;
	public static final int LOGARITHMIC = 1;
	public static final int DISPLAYFOREGROUNDON = 0;
	public static final int DISPLAYFOREGROUNDOFF = 1;

	public abstract void setThickness (int thickness);
	public abstract void setRate (double rate);
	public abstract void setScaleMode (int scaleMode);
	public abstract void setDisplayForeGround (int displayForeGround);
	public abstract void setScaleMax (double scaleMax);
	public abstract void setDrawColor (Color drawColor);
	public abstract void setImage ( Image img );
	public abstract void setOrientation(int value);
};
