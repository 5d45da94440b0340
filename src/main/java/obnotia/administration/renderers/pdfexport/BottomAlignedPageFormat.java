/*
 * Wraps another PageFormat and passes through its page size, imageable X, Y and width, but
 * recomputes the imageable height from a fixed content height and an offset. The result is a
 * shorter printable area whose size depends on how far the offset reaches past the gap left below
 * the content.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.print.PageFormat;

final class BottomAlignedPageFormat extends PageFormat
{
	private final PageFormat	format;
	private final double		height;
	private final int			offset;
	private final HtmlPdfWriter writer;

	BottomAlignedPageFormat(HtmlPdfWriter writer, PageFormat format, double height, int offset)
	{
		this.writer=writer;
		this.format=format;
		this.height=height;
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
		// The inner term is the space below the content: page height minus imageable Y minus
		// content height. Example: page 800, imageable Y 50, height 600 gives a gap of 150; offset
		// 200 then yields 600-(200-150)=550.
		return height-(offset-(format.getHeight()-format.getImageableY()-height));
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
		return format.getImageableY();
	}
}
