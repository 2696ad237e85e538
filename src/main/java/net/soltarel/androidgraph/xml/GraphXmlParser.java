/*
 * Parses an XML stream into a ConfigElement tree with a SAX parser. GraphXmlHandler builds the
 * tree while parsing, and the result is read from its parsed field. Any failure is printed and
 * rethrown wrapped in ChartException.
 */
package net.soltarel.androidgraph.xml;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.soltarel.androidgraph.config.ConfigElement;
import net.soltarel.androidgraph.exception.ChartException;

public final class GraphXmlParser {
    /**
     * Read once, when parse is called.
     */
    InputStream input;
	
    public GraphXmlParser(InputStream src) {
        this.input = src;
    }

    public final ConfigElement parse() throws ChartException {
        try {
            SAXParser newSAXParser = SAXParserFactory.newInstance().newSAXParser();
            // The handler receives this parser object as its constructor argument.
            GraphXmlHandler graphXmlHandler = new GraphXmlHandler(this);
            newSAXParser.parse(this.input, graphXmlHandler);
            return graphXmlHandler.parsed;
        } catch (Exception e) {
            e.printStackTrace();
            throw new ChartException(e);
        }
    }
}
