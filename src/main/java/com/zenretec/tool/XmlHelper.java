package com.zenretec.tool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the XML answers of the lookup service into beans: an element becomes an object of the
 * given class whose fields take the texts of the child elements of the same name (a String[]
 * field takes every such child, a bean field is read the same way).
 */
public class XmlHelper {
	private static final XmlHelper instance = new XmlHelper();

	public static XmlHelper getInstance() {
		return instance;
	}

	/** The first element named tag as a T (for String, its text); null if there is none. */
	public <T> T getObject(Class<T> clazz, String xml, String tag) {
		try {
			NodeList nodes = parse(xml).getElementsByTagName(tag);
			return nodes.getLength() == 0 ? null : toObject(clazz, (Element) nodes.item(0));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Every element named tag as a T, in document order. */
	public <T> List<T> getList(Class<T> clazz, String xml, String tag) {
		List<T> list = new ArrayList<T>();
		try {
			NodeList nodes = parse(xml).getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++)
				list.add(toObject(clazz, (Element) nodes.item(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * One list per element named tag, holding a row {label, value} for each ShowName child and the
	 * ShowValue child that follows it.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> parseXmlWithDom(String xml, String tag) {
		ArrayList<ArrayList<HashMap<String, Object>>> result = new ArrayList<ArrayList<HashMap<String, Object>>>();
		try {
			NodeList nodes = parse(xml).getElementsByTagName(tag);
			for (int i = 0; i < nodes.getLength(); i++) {
				ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
				HashMap<String, Object> row = null;
				for (Node n = nodes.item(i).getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n.getNodeName().equals("ShowName")) {
						row = new HashMap<String, Object>();
						row.put("label", n.getTextContent().trim());
						row.put("value", "");
						rows.add(row);
					} else if (n.getNodeName().equals("ShowValue") && row != null) {
						row.put("value", n.getTextContent().trim());
					}
				}
				result.add(rows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
	}

	@SuppressWarnings("unchecked")
	private <T> T toObject(Class<T> clazz, Element e) throws Exception {
		if (clazz == String.class)
			return (T) e.getTextContent().trim();
		T o = clazz.newInstance();
		for (Field f : clazz.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()))
				continue;
			List<Element> children = new ArrayList<Element>();
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element && n.getNodeName().equals(f.getName()))
					children.add((Element) n);
			if (children.isEmpty())
				continue;
			f.setAccessible(true);
			if (f.getType() == String[].class) {
				String[] texts = new String[children.size()];
				for (int i = 0; i < texts.length; i++)
					texts[i] = children.get(i).getTextContent().trim();
				f.set(o, texts);
			} else {
				f.set(o, toObject(f.getType(), children.get(0)));
			}
		}
		return o;
	}
}
