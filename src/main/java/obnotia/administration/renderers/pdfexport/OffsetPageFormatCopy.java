/*
 * Delegates page size, imageable X and width to a wrapped PageFormat, while placing the imageable
 * top at a fixed offset and cutting the height by the amount the top moved.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.print.PageFormat;

final class OffsetPageFormatCopy extends PageFormat
{
	private final PageFormat	format;
	private final int	offset;
	private final HtmlPdfWriter writer;

	OffsetPageFormatCopy(HtmlPdfWriter writer, PageFormat format, int offset)
	{
		this.writer=writer;
		this.format=format;
		this.offset=offset;
	}

	public double getHeight()
	{
		return format.getHeight();
	}

	public double getWidth()
	{
		return format.getWidth();
	}

	public double getImageableHeight()
	{
		// The bottom of the imageable area is preserved. Example: Y 50, height 700, offset 80
		// gives 700-(80-50)=670, and 80+670 equals 50+700.
		return format.getImageableHeight()-(offset-format.getImageableY());
	}

	public double getImageableWidth()
	{
		return format.getImageableWidth();
	}

	public double getImageableX()
	{
		return format.getImageableX();
	}

	public double getImageableY()
	{
		return offset;
	}
}
