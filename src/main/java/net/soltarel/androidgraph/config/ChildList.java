/*
 * Collects the GraphConfig elements passed to addChild into a public list and ignores all
 * attributes.
 */
package net.soltarel.androidgraph.config;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class ChildList implements ConfigElement {
	public ArrayList<GraphConfig> children;
	
	public ChildList() {
		children = new ArrayList<GraphConfig>();
	}
	
	@Override
	public final void parseAttributes(Attributes attributes) {}

	@Override
	public final void addChild(ConfigElement element) {
		// Elements of any other type are dropped without notice.
		if(element instanceof GraphConfig) {
			children.add((GraphConfig) element);
		}
	}
}
