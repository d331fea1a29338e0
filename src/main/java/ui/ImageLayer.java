package ui;

import android.graphics.Bitmap;
import android.graphics.Paint;

/// <summary>
/// Holds a bitmap layer together with its drawing settings.
/// </summary>
public final class ImageLayer {
    /// <summary>
    /// Default constructor.
    /// </summary>
    public ImageLayer() {
        bitmap = null;
        // -1 marks the position as unspecified.
        position = -1;
		paint = null;
		// 0xff is 255, the fully opaque end of the Paint alpha range.
		alpha = 0xff;
        tag = null;
    }

    /// <summary>
    /// Bitmap to be drawn.
    /// </summary>
    public Bitmap bitmap;

    /// <summary>
    /// Position of this layer; -1 if not specified.
    /// </summary>
    public int position;

    /// <summary>
    /// Paint and alpha used when drawing the bitmap.
    /// </summary>
    public Paint paint;
	public int alpha;

    /// <summary>
    /// Optional reference to an associated object.
    /// </summary>
    public Object tag;

    /**
     * Cell type set by the grid adapters; it starts at -1, an empty cell.
     */
    public int index = -1;
}
