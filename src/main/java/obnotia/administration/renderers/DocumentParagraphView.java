package obnotia.administration.renderers;

import javax.swing.text.Element;
import javax.swing.text.html.ParagraphView;

public class DocumentParagraphView extends ParagraphView{
    /**
     * Creates a new instance of DocumentParagraphView
     */
    public DocumentParagraphView(Element elem) {
        super(elem);
    }
}
