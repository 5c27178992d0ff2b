/*
 * SAX handler that collects the text of elements named summary, summary1, summary2 and so on, in
 * that order, into the static StringsCache.strings map. startElement records the current tag name,
 * characters appends text when that tag matches the expected key, and endElement advances the
 * index once text was stored, so numbering must be contiguous: an element for a skipped index is
 * never matched.
 */
package app.strings;

import java.io.StringReader;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * strings.xml解析器
 */
public final class StringsXmlHandler extends DefaultHandler {
    public String currentTag; //当前遍历的标签名
    public String currentKey; //summary的key;
    public StringsCache cache; //缓存工具类

    public int summaryIndex = 0;

    private boolean textStarted = false; //当前summary是否已写入文本

    public StringsXmlHandler(StringsCache helpCache) {
        cache = helpCache;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        String chs = new String(ch, start, length);
        if (summaryIndex == 0) {
            currentKey = "summary";
        } else {
            currentKey = "summary" + summaryIndex;
        }
        // For example with summaryIndex 2 only a summary2 tag matches; text of any other tag is
        // ignored.
        if (currentTag.equals(currentKey)) {
            // Text delivered in several chunks is joined; the index moves on when the element ends.
            String prev = textStarted ? StringsCache.strings.get(currentKey) : null;
            // 写入缓存，已有同名key时先移除
            if (StringsCache.strings.get(currentKey) != null) {
                StringsCache.strings.remove(currentKey);
            }
            StringsCache.strings.put(currentKey, prev == null ? chs : prev + chs);
            textStarted = true;
        }
        currentKey = null;
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        currentTag = name;
    }

    @Override
    public void endElement(String uri, String localName, String name) {
        String key = summaryIndex == 0 ? "summary" : "summary" + summaryIndex;
        // An element with no text leaves textStarted false, so the index stays put and later
        // numbered summaries are not picked up.
        if (textStarted && name.equals(key)) {
            summaryIndex++;
            textStarted = false;
        }
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // 不加载外部实体
        return new InputSource(new StringReader(""));
    }

}
