package obnotia.administration.renderers.docx;

/**
 * Empty tag class for disambiguating internal constructor of
 * {@link NodeCursor}.
 */
class NodeCursorTag {
	
}
