/*
 * SAX handler that builds a tree of ConfigElement objects. Each start tag becomes an element made
 * from its name and attributes, which is attached to the element on top of the stack and then
 * pushed. Each end tag pops an element into parsed, so after the document ends, parsed holds the
 * root.
 */
package net.soltarel.androidgraph.xml;

import java.util.Stack;

import net.soltarel.androidgraph.config.ConfigElement;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class GraphXmlHandler extends DefaultHandler {
	private Stack<ConfigElement> stack;
	final GraphXmlParser parser;
	public ConfigElement parsed;

	GraphXmlHandler(GraphXmlParser parser) {
		this.parser = parser;
	}

	@Override
	public final void startDocument() throws SAXException {
		super.startDocument();
		// A new stack for each document lets one handler parse several documents.
		this.stack = new Stack<ConfigElement>();
		this.parsed = null;
	}

	@Override
	public final void endElement(String uri, String localName, String qName) {
		this.parsed = stack.pop();
	}

	@Override
	public final void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		try {
			ConfigElement el = AttributeParser.createElement(qName);
			el.parseAttributes(attributes);
			if (this.stack.size() > 0) {
				this.stack.lastElement().addChild(el);
			}
			this.stack.push(el);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SAXException(e);
		}
	}
}
