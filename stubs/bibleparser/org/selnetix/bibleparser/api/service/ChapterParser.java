/*
 * Stand-in for the maker's Bible parser library, which no registry serves. It reads the chapter
 * files shipped under assets/json/bible:
 *   <chapter book="John" number="3">
 *     <para style="s">Heading</para>
 *     <para style="p"><verse number="16"><![CDATA[Verse text]]></verse>...</para>
 *   </chapter>
 */
package org.selnetix.bibleparser.api.service;

import org.selnetix.bibleparser.api.model.Chapter;
import org.selnetix.bibleparser.api.model.Paragraph;
import org.selnetix.bibleparser.api.model.Style;
import org.selnetix.bibleparser.api.model.Verse;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

public class ChapterParser {

    /**
     * Returns null when the file can't be read or isn't a chapter file.
     */
    public static Chapter parse(File file) {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(file).getDocumentElement();
            List<Paragraph> paragraphs = new ArrayList<>();
            NodeList paras = root.getElementsByTagName("para");
            for (int i = 0; i < paras.getLength(); i++) {
                Element para = (Element) paras.item(i);
                Style style = Style.valueOf(para.getAttribute("style").toUpperCase(Locale.ROOT));
                List<Verse> verses = new ArrayList<>();
                NodeList verseNodes = para.getElementsByTagName("verse");
                for (int j = 0; j < verseNodes.getLength(); j++) {
                    Element verse = (Element) verseNodes.item(j);
                    verses.add(new Verse(Integer.parseInt(verse.getAttribute("number")), rawContent(verse)));
                }
                String text = verses.isEmpty() ? para.getTextContent().trim() : null;
                paragraphs.add(new Paragraph(style, text, verses));
            }
            return new Chapter(root.getAttribute("book"),
                    Integer.parseInt(root.getAttribute("number")), paragraphs);
        } catch (Exception e) {
            return null;
        }
    }

    private static String rawContent(Element element) {
        StringBuilder content = new StringBuilder();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.CDATA_SECTION_NODE) {
                content.append("<![CDATA[").append(child.getNodeValue()).append("]]>");
            } else {
                content.append(child.getTextContent());
            }
        }
        return content.toString().trim();
    }
}
