/* Stand-in for the Cymelix host: reads a TMX file with the JDK's XML parser. */
package org.cymelix.core.data;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExternalTMFactory {

    /**
     * One entry per tu: the source is the seg of the tuv in the header's srclang, the translation
     * that of the other tuv. Malformed XML throws.
     */
    public static ExternalTMX load(File file) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(file);
        String srcLang = ((Element) doc.getElementsByTagName("header").item(0)).getAttribute("srclang");
        List<PrepareTMXEntry> entries = new ArrayList<>();
        NodeList tus = doc.getElementsByTagName("tu");
        for (int i = 0; i < tus.getLength(); i++) {
            PrepareTMXEntry entry = new PrepareTMXEntry();
            NodeList tuvs = ((Element) tus.item(i)).getElementsByTagName("tuv");
            for (int j = 0; j < tuvs.getLength(); j++) {
                Element tuv = (Element) tuvs.item(j);
                String seg = tuv.getElementsByTagName("seg").item(0).getTextContent();
                if (tuv.getAttribute("xml:lang").equalsIgnoreCase(srcLang)) {
                    entry.source = seg;
                } else {
                    entry.translation = seg;
                }
            }
            entries.add(entry);
        }
        return new ExternalTMX(entries);
    }
}
