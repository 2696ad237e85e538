/*
 * Config nodes read their XML attributes in parseAttributes and take nested nodes through
 * addChild.
 */
package net.soltarel.androidgraph.config;

import org.xml.sax.Attributes;

public interface ConfigElement {
    void addChild(ConfigElement config);

    void parseAttributes(Attributes attributes);
}
