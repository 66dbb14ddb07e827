package com.gt.parser;

import com.gt.common.Log;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Fills a bean from an XML document through the XmlMapping annotations on its getters and fields.
 * Each tagPath is read from the children of the context element, which is the document's root
 * element, or the element a nested object or list entry was read from. A value is the first
 * non-empty text of the matching elements, or an attribute of the first; a missing element,
 * attribute or number leaves the bean's value as it is.
 */
public class XMLParser {

	private static final String TAG = "XMLParser";

	/**
	 * doc is the path of a file holding the XML, or the XML itself when it starts with '<'.
	 * Nothing is thrown: a document that can't be read is logged and leaves the bean as it is.
	 */
	public void parseXmlToBean(String doc, Object bean) {
		try {
			InputStream in = doc.startsWith("<") ? new ByteArrayInputStream(doc.getBytes("UTF-8"))
					: new FileInputStream(doc);
			try {
				fill(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement(), bean);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "can't parse " + doc + ": " + e);
		}
	}

	private void fill(Element context, Object bean) throws Exception {
		for (Method method : bean.getClass().getMethods()) {
			XmlMapping mapping = method.getAnnotation(XmlMapping.class);
			if (mapping == null || method.isBridge()) {
				continue;
			}
			Class<?> type = method.getReturnType();
			Object value = read(context, mapping, type);
			if (value != null) {
				String name = method.getName().substring(method.getName().startsWith("is") ? 2 : 3);
				bean.getClass().getMethod("set" + name, type).invoke(bean, value);
			}
		}
		for (Class<?> c = bean.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				XmlMapping mapping = field.getAnnotation(XmlMapping.class);
				Object value = mapping == null ? null : read(context, mapping, field.getType());
				if (value != null) {
					field.setAccessible(true);
					field.set(bean, value);
				}
			}
		}
	}

	/**
	 * The value for one mapping, or null when the document has none.
	 */
	private Object read(Element context, XmlMapping mapping, Class<?> type) throws Exception {
		String[] path = mapping.tagPath().split("/");
		Element parent = context;
		for (int i = 0; i < path.length - 1 && parent != null; i++) {
			List<Element> found = children(parent, path[i]);
			parent = found.isEmpty() ? null : found.get(0);
		}
		List<Element> elements = parent == null ? new ArrayList<Element>() : children(parent, path[path.length - 1]);
		if (mapping.type() == XmlMapping.TYPE_COLLECTION) {
			List<Object> list = new ArrayList<Object>();
			for (Element element : elements) {
				Object item = Class.forName(mapping.genericType()).newInstance();
				fill(element, item);
				list.add(item);
			}
			return elements.isEmpty() ? null : list;
		}
		if (elements.isEmpty()) {
			return null;
		}
		Element element = elements.get(0);
		if (mapping.attributeName().length() > 0) {
			return element.hasAttribute(mapping.attributeName())
					? convert(element.getAttribute(mapping.attributeName()), type) : null;
		}
		if (type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
			// an empty element counts as missing: the reply's envelope and its payload may both hold
			// a description
			for (Element each : elements) {
				Object value = convert(each.getTextContent().trim(), type);
				if (value != null) {
					return value;
				}
			}
			return null;
		}
		Object object = (mapping.genericType().length() > 0 ? Class.forName(mapping.genericType()) : type).newInstance();
		fill(element, object);
		return object;
	}

	private List<Element> children(Element parent, String name) {
		List<Element> found = new ArrayList<Element>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				found.add((Element) node);
			}
		}
		return found;
	}

	/**
	 * text as the given type; null when it is empty or not a number of that type.
	 */
	private Object convert(String text, Class<?> type) {
		if (text.length() == 0) {
			return null;
		}
		if (type == String.class) {
			return text;
		}
		if (type == boolean.class || type == Boolean.class) {
			return "1".equals(text) || "true".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
		}
		try {
			if (type == float.class || type == Float.class) {
				return Float.parseFloat(text);
			}
			double number = Double.parseDouble(text);
			if (type == long.class || type == Long.class) {
				return text.matches("-?\\d+") ? Long.parseLong(text) : (long) number;
			}
			if (type == int.class || type == Integer.class) {
				return (int) number;
			}
			if (type == double.class || type == Double.class) {
				return number;
			}
		} catch (NumberFormatException e) {
			Log.e(TAG, "not a number: " + text);
		}
		return null;
	}
}
