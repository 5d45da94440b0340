/*
 * Converts a walk over a DOM tree into collected text and settings, in one of two modes chosen by
 * the constructor. With an ItemInfo, processNode only copies name and value attributes of one
 * element kind into its properties. With a ContentModel, processNode matches each node's name
 * against the current flags and appends formatted pieces to currentText or pendingText, and end
 * writes those strings into the context's entry, style and colour maps. The caller must call begin
 * when it enters a node and end when it leaves it, because the flags and saved buffers set on
 * entry are cleared or restored only on exit.
 */
package obnotia.administration.renderers.docx;

import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Receives begin/end callbacks as a NodeHandler. All state lives in instance fields, so one
 * instance should serve one traversal at a time.
 */
public class DomTextRenderer implements NodeHandler
{
	
	Hashtable table = new Hashtable();
	
	/**
	 * Set only by the ItemInfo constructor. When it is non-null, processNode takes the style-sheet
	 * branch and never touches context.
	 */
	ItemInfo styleSheet;  		

	/**
	 * Set only by the ContentModel constructor. When it is null, end stops right after popping the
	 * node stack.
	 */
	ContentModel context;  		
	
	/**
	 * Its contents are what describe returns.
	 */
	StringBuffer text = new StringBuffer();
	
	/**
	 * Holds each node accepted by matches from its begin to its end. end pops one entry per
	 * accepted node and does nothing if the stack is already empty.
	 */
	Stack nodeStack = new Stack();
	
	/**
	 * When true, processNode prepends a prefix from unscramble to every key it stores in the
	 * context's named values.
	 */
	boolean preserveWhitespace = false;
	
	/**
	 * Set when a group element starts. While it is true, a later element decides keepSpace.
	 */
	boolean inGroup = false;
	
	/**
	 * Gates the branch that appends half of a width attribute. It stays at its last value until
	 * another qualifying element resets it.
	 */
	boolean keepSpace = false;
	
	boolean inBlock = false;
	
	boolean skipNested = false;
	
	boolean inTable = false;
	
	boolean inList = false;
	
	/**
	 * Set at paragraph start and cleared at paragraph end. Many formatting branches need it before
	 * they append anything.
	 */
	boolean inParagraph = false;
	
	/**
	 * Set at cell start and cleared at cell end. While it is set, some formatting goes into
	 * pendingText instead of currentText.
	 */
	boolean inTableCell = false;
	
	boolean inSection = false;
	
	boolean inHeader = false;
	
	boolean inFootnote = false;
	
	/**
	 * Most content branches in processNode require this flag. A text element or a body element
	 * sets it, and the end of either clears it.
	 */
	boolean inText = false;
	
	boolean inBody = false; 
	
	/**
	 * True between the start and end of a style element. The prefix and suffix readers and the
	 * value mapping only run while it is set.
	 */
	boolean inStyle = false; 
	
	boolean inItalic = false; 
	
	boolean inBold = false;
	
	/**
	 * Marks that an attribute-style element is collecting its own text, separate from the outer
	 * text held in savedBuffer.
	 */
	boolean inAttribute = false;
	
	boolean inTitle = false; 
	
	/**
	 * prefix and suffix are joined at the end of a style rule to form the key in the context's
	 * style map.
	 */
	String prefix = "";
	
	String suffix = "";
	
	/**
	 * Base of every entry key written by end. It is set from an attribute of the text element and
	 * cleared when that element ends.
	 */
	String currentName = ""; 
	
	/**
	 * When non-empty at text end, the same text is also stored under a second, prefixed key.
	 */
	String currentAlias = ""; 
	
	String currentValue = ""; 
		
	/**
	 * Holds the text collected before a paragraph started. end puts it back into currentText when
	 * the paragraph closes.
	 */
	String savedText = ""; 
	
	/**
	 * Cell-level text. It is written into the entries only when the cell ends, and only if it is
	 * non-empty.
	 */
	String pendingText = "";
	
	String tagName = "";
	
	/**
	 * Main accumulator that processNode appends to and end flushes into the context.
	 */
	String currentText = ""; 
	
	String attrValue = ""; 
	
	String unit = "";
	
	String lastValue = "";
	
	String tempValue = "";
	
	String defaultValue = unscramble("");
	
	String marker = "";
	
	Stack pathStack = new Stack();
	
	String keyName = "";
	
	/**
	 * Appended to currentName to build entry keys. It is set by an attribute-style element and
	 * cleared when that element ends.
	 */
	String elementName = "";
	
	/**
	 * While an attribute-style element is open, this holds the outer text. On close, end swaps the
	 * two buffers.
	 */
	String savedBuffer =""; 
	
	int level = 0;		
	
	int listDepth = 0;	
	
	
	/**
	 * Context mode: processNode fills the ContentModel, and end flushes the collected text into
	 * it.
	 */
	public DomTextRenderer(ContentModel context) {this.context = context;}
	
	
	/**
	 * Style-sheet mode: only styleSheet's properties are filled. end returns after popping,
	 * because context stays null.
	 */
	public DomTextRenderer(ItemInfo styleSheet) {this.styleSheet = styleSheet;}

	public String describe()
	{
		return text.toString();
	}

	public void setPreserveWhitespace(boolean state)
	{
		preserveWhitespace = state;
	}

	// Called when a node is entered: remembers it and collects its data.
		public void begin(Node startNode)
	{
		// A node rejected by matches is neither pushed nor processed. end applies the same test,
		// so pushes and pops stay paired.
		if(!matches(startNode))
			return;
		
		// The node is pushed before processing, so nodeStack already includes it while processNode
		// runs.
		nodeStack.push(startNode);
		
		processNode(startNode);
	}

	// Called when a node is left: stores the text collected for it in the context.
	public void end(Node endNode)
	{
		// Uses the same filter as begin, so a skipped node does not pop an entry that belongs to
		// another node.
		if(!matches(endNode))
			return;
		
		if(nodeStack.isEmpty())
			return;
		
		// Pops without checking that the popped node is endNode. The pairing relies on the
		// caller's order of calls.
		nodeStack.pop();
		
		if(context == null)
			return;
		
		// At the end of a text element that carries the name attribute, its collected text is
		// stored under currentName. Per-entry state is then reset so the next text element starts
		// clean.
		if(endNode.getNodeName().equals(unscramble("")))
		{
			
			if(endNode.getAttributes().getNamedItem(unscramble("")) != null)
			{
				
				if(currentName.equals(unscramble(""))) ;
				
				
				
				// put replaces any earlier value, so a repeated name keeps only the last element's
				// text.
				context.getEntries().put(currentName,currentText);
				

				
				// The alias gives the same text a second key, formed from a prefix plus the alias.
				if(!currentAlias.equals(""))
					context.getEntries().put(unscramble("")+currentAlias,currentText);
				
								currentName = "";
				currentText = "";
				currentAlias = "";   				elementName ="";	
				savedBuffer ="";	
				
				
				inAttribute = false;
			}
			
			// inText is cleared even when the element had no name attribute, so later content
			// outside text elements is ignored.
			inText = false;
		}
		
		
		
		// At the end of a body element, its text is stored under a fixed key and both text flags
		// are cleared.
		if(endNode.getNodeName().equals(unscramble("")))
		{
			context.getEntries().put(unscramble(""),currentText);
			currentText = "";
			inText = false;
			inBody = false;
		}
		
		
		// At the end of a style rule, the key is prefix + suffix and the value is the text mapped
		// while in style. For example, prefix "P" and suffix "S" give the key "PS".
		if(endNode.getNodeName().equals(unscramble("")) && inStyle)
		{
			String ruleName = "";

			ruleName = prefix + suffix + ruleName;

			
			context.getStyleMap().put(ruleName,currentText); 
			
			currentText = "";
		}
		
		
		// At the end of the style container, inStyle is cleared so later elements are no longer
		// mapped as style values.
		if(endNode.getNodeName().equals(unscramble("")) && inStyle)
		{
			
			currentText = "";
			inStyle = false;			
		}

		
		// From here on the checks form one else-if chain, so at most one of the branches below
		// runs per node. The four checks above are tested independently. A paragraph's text is
		// appended to any existing entry under the same key; for example, an existing "x" plus a
		// paragraph "y" gives "xy".
		if(endNode.getNodeName().equals(unscramble("")))
		{
			inParagraph = false;
			
			
			
			if(context.getEntries().get(currentName+elementName+unscramble("")) != null)
			{
				String tempString = "";
				tempString = (String)context.getEntries().get(currentName+elementName+unscramble(""));
				tempString = tempString + currentText;

				context.getEntries().put(currentName+elementName+unscramble(""),tempString);
			}
			else
				context.getEntries().put(currentName+elementName+unscramble(""),currentText);
			
			currentValue ="";
			// Restores the text saved at paragraph start, so text from before the paragraph keeps
			// accumulating after it.
			currentText = savedText;
			savedText = "";
		}
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			// At cell end, its pendingText is appended to the keyed entry the same way paragraphs
			// are, but only when something was collected.
			inTableCell = false;
			
			if(!pendingText.equals(""))
			{
				
				
				if(context.getEntries().get(currentName+elementName+unscramble("")) != null)
				{
					String tempString = "";
					tempString = (String)context.getEntries().get(currentName+elementName+unscramble(""));
					tempString = tempString + pendingText;
					
					context.getEntries().put(currentName+elementName+unscramble(""),tempString);
				}
				else
					context.getEntries().put(currentName+elementName+unscramble(""),pendingText);
			}

			// Cleared in every case, so no cell text carries over into the next cell.
			pendingText = "";
		}
		
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			// Each of these branches only clears the flag that the matching start branch in
			// processNode set.
			inHeader = false;
		}
				
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			inSection = false;
		}
				
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			inBold = false;
		}
				
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			inGroup = false;
		}
		
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			inList = false;
		}

		else if(endNode.getNodeName().equals(unscramble("")))
		{
			inItalic = false;
		}

		else if(endNode.getNodeName().equals(unscramble("")))
		{
			
			// Swaps the buffers. savedBuffer receives this element's own text, and currentText
			// returns to the outer text saved at its start. For example, outer "ab" and element
			// "cd" store "cd" and leave currentText as "ab".
			String tempString;
			tempString = savedBuffer;	
			savedBuffer = currentText;
			currentText = tempString;
						
			// Keyed by currentName+elementName, so a second element with the same name replaces
			// the first one's text.
			context.getEntries().put(currentName+elementName,savedBuffer);
			savedBuffer = "";
			elementName = "";
			inAttribute = false;
		}

		else if(endNode.getNodeName().equals(unscramble("")))
		{
			
			String tempString;
			tempString = savedBuffer;	
			savedBuffer = currentText;
			currentText = tempString;
						
			context.getEntries().put(currentName+elementName,savedBuffer);
			savedBuffer = "";
			elementName = "";
			inAttribute = false;
			currentText = tempString;
		}		
		
		else if(endNode.getNodeName().equals(unscramble("")))
		{
			inTitle = false;
		}
	}
	
	
	/**
	 * Dispatches on the node name, and in context mode also on the flags set by earlier elements.
	 * Because the branches form one else-if chain, the first branch whose name and flag test
	 * passes wins. Elements with the same name but a different flag test are reached only when the
	 * earlier tests fail.
	 */
	public void processNode(Node node)
	{
		node.getNodeName();

		
		
		
		
		
		
		
		// In style-sheet mode only one element kind is handled: its name attribute becomes the key
		// and its value attribute the value in the properties.
		if(styleSheet != null)
		{
			if(node.getNodeName().equals(unscramble("")))
			{
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					String keyName = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					String keyValue = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					String keyPath = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();

					// A node without the value attribute adds nothing.
					if(keyValue != null)
					{
						styleSheet.getProperties().put(keyName,keyValue);
					}
				}
			}
		}
		
		
		
		
		
		else if(context != null)
		{
			// Same element in context mode. Its pair goes into the named values, and the path
			// attribute's ending decides whether it also sets the label or adds an inline or block
			// item.
			if(node.getNodeName().equals(unscramble("")))
			{
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					String keyName = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					String keyValue = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					String keyPath = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					
					
					
					if(keyValue != null)
					{
						if(preserveWhitespace)
							context.getNamedValues().put(unscramble("")+keyName,keyValue);
						else
							context.getNamedValues().put(keyName, keyValue);
					}
					
					
					
					// The three ending checks are separate ifs, so one path may trigger more than
					// one of them.
					if(keyPath != null && keyPath.endsWith(unscramble("")) && context != null)
						context.label = keyName;
					
					
					
					// The new item carries the name as its label and the value as its path, and is
					// appended in document order.
					if(keyPath != null && keyPath.endsWith(unscramble("")) && context != null)
					{
						ItemInfo nextItem = new ItemInfo();
						nextItem.label = keyName;
						nextItem.path = keyValue;
						context.inlineItems.addElement(nextItem);
					}

					
					
					if(keyPath != null && keyPath.endsWith(unscramble("")) && context != null)
					{
						ItemInfo nextItem = new ItemInfo();
						nextItem.label = keyName;
						nextItem.path = keyValue;
						context.blockItems.addElement(nextItem);
					}
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				// A text element starts a fresh accumulation, discarding any text left in
				// currentText. Its name attribute becomes the key used when it ends.
				inText = true;
				currentText = "";

				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					currentName = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				// A body element enables text collection as well as inBody. The text is stored
				// under a fixed key at body end.
				inBody = true;
				inText = true;
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				// The alias attribute is read only while inside a text element.
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					currentAlias = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				// A style element resets the text, prefix and suffix, then takes the prefix from
				// an attribute if present.
				inStyle = true;
				currentText = "";
				prefix = "";
				suffix = "";

				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					prefix = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inStyle)
			{
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					suffix = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inStyle)
			{
				
				
				// Maps the attribute value case-insensitively through a chain of replacements. The
				// first match wins, and an unmatched value is appended unchanged.
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					String attrValue = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();

					if(attrValue.equalsIgnoreCase(unscramble("")))
						attrValue = unscramble("");
					else if(attrValue.equalsIgnoreCase(unscramble("")))
						attrValue = unscramble("");
					else if(attrValue.equalsIgnoreCase(unscramble("")))
						attrValue = unscramble("");
					else if(attrValue.equalsIgnoreCase(unscramble("")))
						attrValue = unscramble("");
					else if(attrValue.equalsIgnoreCase(unscramble("")))
						attrValue = unscramble("");
					else if(attrValue.equalsIgnoreCase(unscramble("")))
					{
						
						
						
						
						
						
						
						
						// Default for this case, used unless one of the siblings examined below
						// overrides it.
						attrValue = unscramble("");
						
						// The final value depends on the sibling nodes of this element.
						NodeList allSiblings = node.getParentNode().getChildNodes();
						
						// Scans every child of the parent, including this node itself. The loop
						// does not break, so the last qualifying sibling decides the value.
						for(int i=0;i< allSiblings.getLength();i++)
						{
							Node nextSibling = allSiblings.item(i);
							
							if(nextSibling.getNodeName().equals(unscramble("")) && nextSibling.getAttributes().getNamedItem(unscramble("")) != null && nextSibling.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(""))
							{
								
								

								
								
								
								
								

								attrValue = unscramble("");
							}
							
							else if(nextSibling.getNodeName().equals(unscramble("")) && nextSibling.getAttributes().getNamedItem(unscramble("")) != null && nextSibling.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(""))
							{
								
								
								
								
								

								attrValue = unscramble("");   							}
						}
					}
					
					// The mapped value is appended to the style text that end stores under prefix
					// + suffix.
					currentText = currentText + unscramble("") + attrValue + "";
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inStyle)
			{
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
				String value = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				
				// The colour value is stored in the colour map, keyed by an attribute of the
				// parent element. Nothing is stored if the parent lacks that attribute.
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					String colour = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					
					
					
					Node parent = node.getParentNode();
					
					if(parent.getAttributes().getNamedItem(unscramble("")) != null)
						context.getColorMap().put(parent.getAttributes().getNamedItem(unscramble("")).getNodeValue(),colour);
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				
				// If the attribute is present and equals either of two values (ignoring case), the
				// method returns without appending anything. Otherwise the fixed text is appended,
				// including when the attribute is absent.
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase("") ||
					   node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase(unscramble("")))
					{
						return;
					}
				}
				
				currentText = currentText + unscramble("");
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase("") ||
					   node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase(unscramble("")))
					{
						return;
					}
				}
				
				currentText = currentText + unscramble("");
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase("") ||
					   node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase(unscramble("")))
					{
						return;
					}
				}
				
				// The text is appended only while skipNested is false.
				if(!skipNested)
					currentText = currentText + unscramble("");
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{					
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase("") ||
					   node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase(unscramble("")))
					{
						return;
					}
				}
				
				if(!skipNested)
					currentText = currentText + unscramble("");
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					// The attribute's value selects one of two output forms, and both forms end
					// with that value.
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equalsIgnoreCase(unscramble("")))
						currentText = currentText + unscramble("") + node.getAttributes().getNamedItem(unscramble("")).getNodeValue() + "";
					else
						currentText = currentText + unscramble("") + node.getAttributes().getNamedItem(unscramble("")).getNodeValue() + "";
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				inGroup = true;
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				// Only two exact attribute values produce output. Any other value, or no
				// attribute, adds nothing.
				if(!skipNested)
				{
					if(node.getAttributes().getNamedItem(unscramble("")) != null)
					{
						if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
							currentText = currentText + unscramble("");
						else if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
							currentText = currentText + unscramble("");
					}
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					
					currentText = currentText + unscramble("") + node.getAttributes().getNamedItem(unscramble("")).getNodeValue() + "";
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				// The presence of this element alone appends a fixed marker; none of its
				// attributes are read.
				currentText = currentText + unscramble("");
				
			}

			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					currentText = currentText + unscramble("") + node.getAttributes().getNamedItem(unscramble("")).getNodeValue() + "";
				}
			
			
			
			
			
			
			
				// If the element also appears inside the body, an attribute value becomes the
				// context's separator.
				if(node.getNodeName().equals(unscramble("")) && inBody)
				{
					if(node.getAttributes().getNamedItem(unscramble("")) != null)
					{
						String lineText = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
						context.separator = lineText;
					}
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inGroup)
			{
				
				// keepSpace becomes false only when the attribute exists and equals one of three
				// values. A missing attribute sets it to true.
				if(node.getAttributes().getNamedItem(unscramble("")) != null &&
				   (node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")) ||
				    node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals("") ||
				    node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble(""))))
					keepSpace = false;
				else
					keepSpace = true;
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText && keepSpace)
			{
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						// Appends half the parsed width; for example, "240" gives 120.0. A value
						// that does not parse leaves currentText unchanged.
						float width = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + ((width/2)) + unscramble("");
					}
					catch(Throwable t)
					{
					}
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						float width = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + ((width/2)) + unscramble("");
					}
					catch(Throwable t)
					{
					}
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				// The first matching attribute value appends its marker. If none matches, nothing
				// is added.
				if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
				{
					currentText = currentText + unscramble("");
				}
				else
				if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
				{
					currentText = currentText + unscramble("");
				}
				else
				if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
				{
					currentText = currentText + unscramble("");
				}
				else
				if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
				{
					currentText = currentText + unscramble("");
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						// Each of the three attributes is divided by 20 inside its own try, so one
						// bad value does not stop the others. For example, "240" gives 12.0.
						float height = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());

						currentText = currentText + unscramble("") + (height/20) + unscramble("");    					}
					catch(Throwable t)
					{
					}
				}
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						float height = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + ((height/20)) + unscramble("");
					}
					catch(Throwable t)
					{
					}
				}
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						float height = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + ((height/20)) + unscramble("");
					}
					catch(Throwable t)
					{
					}
				}
				
				
			}
			
			else if(node.getNodeName().equals(unscramble("")) && !inStyle)
			{

				
				// This branch needs only !inStyle, so it also appends outside text elements.
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						float height = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + (height/20) + unscramble("");    					}
					catch(Throwable t)
					{
					}
				}
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						float height = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + (height/20) + unscramble("");    					}
					catch(Throwable t)
					{
					}
				}
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					try
					{
						float height = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						currentText = currentText + unscramble("") + (height/20) + unscramble("");    					}
					catch(Throwable t)
					{
					}
				}				
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				
				
				// A cell start clears pendingText so its content stays separate from earlier
				// cells.
				inTableCell = true;
				pendingText = "";
			}
			
			else if(node.getNodeName().equals(unscramble("")))
			{
				// Keep the text collected so far; it is restored when the element ends.
				inParagraph = true;
				// The outer text is saved and the paragraph collects from empty, so end can store
				// the paragraph on its own.
				savedText = currentText;
				currentValue ="";
				currentText = currentValue;
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inParagraph && inText)
				inHeader = true;
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
				inList = true;
			
			else if(node.getNodeName().equals(unscramble("")) && inList && inText)
				inItalic = true;		
			
			else if(node.getNodeName().equals(unscramble("")) && inTableCell && inText)
				inSection = true;
			
			else if(node.getNodeName().equals(unscramble("")) && inParagraph && inText)
				inBold = true;
			
			else if(node.getNodeName().equals(unscramble("")) && inText)
			{
				
				// Saves the outer text into savedBuffer and collects this element's text
				// separately. Its name attribute becomes elementName, which is part of the key end
				// uses.
				inAttribute = true;
				elementName = "";
				savedBuffer = "";
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
					elementName = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				
				savedBuffer = currentText;
				currentText = "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inParagraph | inList) && inText)
			{
				
				
				String alpha = "";
				String fill = "";
				String color = "";
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().startsWith(unscramble("")))
					{
						try
						{
							// Alpha is parsed from the characters after the first three and
							// divided by 100. For example, a remainder of 50 gives 0.5, and a
							// parse failure leaves alpha empty.
							float value = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().substring(3)); 
							alpha = (value/100) + "";
						}
						catch(Throwable t){};
					}
				}
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
					fill = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
					color = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				
				
				
				// If the fill value equals a given name or is empty, the colour attribute is
				// parsed instead.
				java.awt.Color backgroundColor = parseColor(fill);

				if(fill.equals(unscramble("")) || fill.equals(""))
					backgroundColor = parseColor(color);
				
				// Output takes the first form that applies: red, green, blue and alpha when both
				// are known; otherwise the raw fill; otherwise the raw colour.
				if(!alpha.equals("") && backgroundColor != null)
				{
					currentText = currentText + unscramble("") + 
					backgroundColor.getRed() + "" + 
					backgroundColor.getGreen() + "" + 
					backgroundColor.getBlue() + "" + 
					alpha + unscramble("");
				}
				else
				if(!fill.equals(unscramble("")) && !fill.equals(""))
				{
					currentText = currentText + unscramble("") + fill + "";
				}
				else
				if(!color.equals(unscramble("")))
				{
					currentText = currentText + unscramble("") + color + "";
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inTableCell && inText)
			{
				
				
				String alpha = "";
				String fill = "";
				String color = "";
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					// Same shading logic as the paragraph branch, reached only inside a table
					// cell.
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().startsWith(unscramble("")))
					{
						try
						{
							float value = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().substring(3)); 
							alpha = (value/100) + "";
						}
						catch(Throwable t){};
					}
				}
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
					fill = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
					color = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
				
				
				
				java.awt.Color backgroundColor = parseColor(fill);

				if(fill.equals(unscramble("")) || fill.equals(""))
					backgroundColor = parseColor(color);
				
				if(!alpha.equals("") && backgroundColor != null)
				{
					currentText = currentText + unscramble("") + 
					backgroundColor.getRed() + "" + 
					backgroundColor.getGreen() + "" + 
					backgroundColor.getBlue() + "" + 
					alpha + unscramble("");
				}
				else
				if(!fill.equals(unscramble("")) && !fill.equals(""))
				{
					currentText = currentText + unscramble("") + fill + "";
				}
				else
				if(!color.equals(unscramble("")))
				{
					currentText = currentText + unscramble("") + color + "";
				}
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inParagraph && inText)
			{
				
				
				// Appends the size string built by formatSize, which may be empty if the
				// attributes are missing or do not parse.
				currentText = currentText + unscramble("")+formatSize(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inTableCell && inText)
			{
				
				
				currentText = currentText + unscramble("")+formatSize(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inParagraph && inHeader || inList && inItalic) && inText)
			{
				
				
						
				// Indent formatting applies in a header paragraph or an italic list item. Earlier
				// branches with the same name and flag test take the node first.
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inParagraph && inHeader || inList && inItalic) && inText)
			{
				
				
						
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}

			else if(node.getNodeName().equals(unscramble("")) && (inParagraph && inHeader || inList && inItalic) && inText)
			{
				
				
				
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inParagraph && inHeader || inList && inItalic) && inText)
			{
				
				
				
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}

			else if((node.getNodeName().equals(unscramble("")) && inParagraph && inBold) && inText)
			{
				
				
				// Size formatting applies only when the paragraph's bold flag is set.
				currentText = currentText + unscramble("")+formatSize(node) + "";
			}

			else if((node.getNodeName().equals(unscramble("")) && inParagraph && inBold) && inText)
			{
				
				
				currentText = currentText + unscramble("")+formatSize(node) + "";
			}

			else if((node.getNodeName().equals(unscramble("")) && inParagraph && inBold) && inText)
			{
				
				
				currentText = currentText + unscramble("")+formatSize(node) + "";
			}

			else if((node.getNodeName().equals(unscramble("")) && inParagraph && inBold) && inText)
			{
				
				
				currentText = currentText + unscramble("")+formatSize(node) + "";
			}

			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
						
				// Indent formatting here applies in a table cell's section or an italic list item.
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
						
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}

			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
				
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
				
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
				
				currentText = currentText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
				// This output goes to pendingText instead of currentText, so it reaches the
				// entries only when the cell closes.
				pendingText = pendingText + unscramble("")+formatIndent(node) + "";
				pendingText = pendingText + unscramble("")+formatIndent(node) + "";
			}
			
			else if(node.getNodeName().equals(unscramble("")) && (inSection && inTableCell || inList && inItalic) && inText)
			{
				
				
				pendingText = pendingText + unscramble("")+formatIndent(node) + "";
				pendingText = pendingText + unscramble("")+formatIndent(node) + "";
			}

			
			else if(node.getNodeName().equals(unscramble("")))
			{
				// A title element enables the branch below, which can set the context separator.
				inTitle = true;
			}
			
			else if(node.getNodeName().equals(unscramble("")) && inTitle)
			{
				
				if(node.getAttributes().getNamedItem(unscramble("")) != null)
				{
					String lineText = node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					context.separator = lineText;
				}
			}
		}
	}

	// Returns null when the value cannot be decoded as a colour.
	public java.awt.Color parseColor(String colorString) 
	{
		java.awt.Color color;
		
		// A colour matching a given name short-circuits to black without any parsing.
		if(colorString != null && colorString.equalsIgnoreCase(unscramble("")))
			return java.awt.Color.black;
		
		int len = colorString.length();
		
		String rgbString;         
		
		if (colorString.startsWith("")) 
		{ 
			
			// Drops the first character and keeps at most the next six.
			rgbString = colorString.substring(1, Math.min(colorString.length(), 7));
		} 
		else 
		{ 
			rgbString = colorString;
		}
		
		// The result is decoded with a prefix from unscramble. A NumberFormatException becomes
		// null instead of propagating.
		String colorStr = unscramble("") + rgbString;
		
		try 
		{
			color = java.awt.Color.decode(colorStr); 
		} 
		catch (NumberFormatException e) 
		{
			color = null;
		}
		
		return color;
	}
	/**
	 * Builds a space-led size string from a width attribute, scaled according to its type
	 * attribute. Any failure inside the try returns whatever was built so far, possibly "".
	 */
	public String formatSize(Node node)
	{
		String widthValue = "";


		if(node.getAttributes().getNamedItem(unscramble("")) != null)
		{
			try
			{
				if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
				{
					if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().endsWith(""))
					{
						widthValue = widthValue + " " + node.getAttributes().getNamedItem(unscramble("")).getNodeValue();
					}
					else
					{
						// The value is truncated to an integer before dividing by 50; for example,
						// "125.7" becomes 125 and then 2.5.
						float width = (int)Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
						widthValue = widthValue + " " + (width/50) + ""; 
					}
				}
				else
				{
					float width = (int)Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
				
					// A zero width with a matching type appends fixed text. Any other zero prints
					// as "0.0" followed by a unit.
					if(width == 0 && node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
					{
						widthValue = widthValue + unscramble("");
					}
					else
					if(width == 0)
					{
						widthValue = widthValue + " " + width + unscramble("");
					}
					else
					{
						// Divides by 20 and rounds. For example, "250" gives 12.5, which rounds to
						// 13 and prints as "13.0".
						float newValue = Math.round(width/20);
						widthValue = widthValue + " " + newValue + unscramble("");
					}
				}
			}
			catch(Throwable t)
			{
			}
		}
		                                                                           
		return widthValue;
	}
	
	
	
	/**
	 * Builds an indent string in three steps: a first-match keyword chain, a scaled numeric value,
	 * and a final attribute part. Each step adds nothing when its attribute is missing.
	 */
	public String formatIndent(Node node)
	{
		String indentValue = "";


		// At most one of these six cases adds text, because the first equal value stops the chain.
		if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
		{
			indentValue = indentValue + unscramble("");
		}
		else
		if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
		{
			indentValue = indentValue + unscramble("");
		}
		else
		if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
		{
			indentValue = indentValue + unscramble("");
		}
		else
		if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
		{
			indentValue = indentValue + unscramble("");
		}
		else
		if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
		{
			indentValue = indentValue + unscramble("");
		}
		else
		if(node.getAttributes().getNamedItem(unscramble("")) != null && node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
		{
			indentValue = indentValue + unscramble("");
		}
		


		if(node.getAttributes().getNamedItem(unscramble("")) != null)
		{
			try
			{
				// For example, 30 gives 5.0, 90 gives 15 and is capped at 10.0, and -12 gives -2
				// and is raised to 0.0. A value that does not parse adds nothing.
				float width = Float.parseFloat(node.getAttributes().getNamedItem(unscramble("")).getNodeValue());
			
				if(width == 0)
				{
					indentValue = indentValue + " " + width + unscramble("");
				}
				else
				{
					// Scaled value is clamped to the range 0..10.
					float newValue = width/6;
					
					if(newValue < 0)
						newValue = 0;
					
					if(newValue > 10)
						newValue = 10;
					
					indentValue = indentValue + " " + newValue + unscramble("");
				}
			}
			catch(Throwable t)
			{
			}
		}


		if(node.getAttributes().getNamedItem(unscramble("")) != null)
		{
			// Either a fixed text or a marker followed by the raw attribute value is appended.
			if(node.getAttributes().getNamedItem(unscramble("")).getNodeValue().equals(unscramble("")))
			{
				indentValue = indentValue + unscramble("");
			}
			else
			{
				indentValue = indentValue + unscramble("") + node.getAttributes().getNamedItem(unscramble("")).getNodeValue() + "";
			}
		}
		
		return indentValue;
	}
	
	// Text nodes with empty data are ignored.
	public boolean matches(Node node)
	{
		
		// A rejected node is neither pushed nor processed by begin, and end skips it too.
		if(node.getNodeName().equals(unscramble("")))
		{
			Text text = (Text)node;
			
			if(text.getData().equals(""))
				return false;
		}
		
		return true;
	}
	
	// Decodes an XOR-scrambled string literal.
	private static String unscramble(String s) {
    	// Returns an empty input at once. The loop below runs at least once and would fail
    	// indexing an empty buffer.
    	if (s.length() == 0) return s;
    	char[] buf = s.toCharArray();
    	int decrypt = 0;
    	int len = buf.length;
    	while (true) {
    		// Each character is XORed with one of five values chosen by its index mod 5, so the
    		// key repeats every five characters. Applying the same step twice gives back the
    		// input.
    		buf[decrypt] = (char) (buf[decrypt] ^ (decrypt % 5 == 0 ? 0x4c : decrypt % 5 == 1 ? 0x25 : decrypt % 5 == 2 ? 0x54 : decrypt % 5 == 3 ? 0x75 : 6));
    		decrypt += 1;
    		// Returns after the last character is transformed, building a new String from the
    		// buffer.
    		if (decrypt >= len) {
    			return new String(buf);
    		}
    	}
    }
}
