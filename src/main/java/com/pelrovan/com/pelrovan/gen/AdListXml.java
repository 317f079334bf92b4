package com.pelrovan.com.pelrovan.gen;

import android.content.Context;
import android.util.Pair;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Ad lists: the XML answer of an ads path, and the text of an element's direct children. */
public class AdListXml {
    /** POSTs packageName, token_identity and adversion to the ads path and returns the answer. */
    public static String fetch(Context context, String path, String identity) throws IOException {
        List<Pair<String, String>> headers = new ArrayList<>();
        headers.add(new Pair<>("Accept", "application/json"));
        List<Pair<String, String>> params = new ArrayList<>();
        params.add(new Pair<>("packageName", context.getPackageName()));
        params.add(new Pair<>("token_identity", identity));
        params.add(new Pair<>("adversion", AdDeviceUtils.SdkVersion));
        return new HttpRequester().sendRequest(HttpRequester.HttpMethod.POST,
                AdDeviceUtils.serviceUrl(context, path), headers, params);
    }

    /** A blank text gives an empty document. */
    public static Document parse(String xml) throws Exception {
        if (xml == null || xml.trim().isEmpty())
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        return parse(new InputSource(new StringReader(xml)));
    }

    public static Document parse(InputSource source) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
        document.getDocumentElement().normalize();
        return document;
    }

    /** The first direct child element named tag, or null (also for a null parent). */
    public static Element child(Element parent, String tag) {
        if (parent == null)
            return null;
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && tag.equals(node.getNodeName()))
                return (Element) node;
        }
        return null;
    }

    /** The trimmed text of the first direct child named tag, "" when there is none. */
    public static String childText(Element parent, String tag) {
        Element child = child(parent, tag);
        return child == null ? "" : child.getTextContent().trim();
    }
}
