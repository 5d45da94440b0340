/*
 * Describes a page whose size is read from the writer's media width and height at every call, with
 * the imageable area covering the whole page from origin 0,0.
 */
package obnotia.administration.renderers.pdfexport;

import java.awt.print.PageFormat;

final class DocumentPageFormat extends PageFormat
{
	private final HtmlPdfWriter writer;

	DocumentPageFormat(HtmlPdfWriter writer)
	{
		this.writer=writer;
	}

	public double getHeight()
	{
		// Two units are added to the media height, and the imageable height adds the same two, so
		// both heights stay equal.
		return writer.mediaHeight+2;
	}

	public double getWidth()
	{
		return writer.mediaWidth;
	}

	public double getImageableHeight()
	{
		return writer.mediaHeight+2;
	}

	public double getImageableWidth()
	{
		return writer.mediaWidth;
	}

	public double getImageableX()
	{
		return 0;
	}

	public double getImageableY()
	{
		return 0;
	}
}
