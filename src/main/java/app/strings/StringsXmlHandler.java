package app.strings;

import androidx.lifecycle.u_2;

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
    public u_2 cache; //缓存工具类

    public int summaryIndex = 0;

    public StringsXmlHandler(u_2 helpCache) {
        cache = helpCache;
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        super.characters(ch, start, length);
        String chs = new String(ch, start, length);
        // Keys are expected in the order summary, summary1, summary2. Text is stored only while
        // the current element matches the next expected key, so a summary2 before summary1 is
        // ignored.
        if (summaryIndex == 0) {
            currentKey = "summary";
        } else {
            currentKey = "summary" + summaryIndex;
        }
        if (currentTag.equals(currentKey)) {
            // The index moves on after the first text chunk, so text delivered in several chunks
            // keeps only its first chunk.
            summaryIndex++;
            // 写入缓存，已有同名key时先移除
            if (u_2.c.get(currentKey) != null) {
                u_2.c.remove(currentKey);
            }
            u_2.c.put(currentKey, chs);
        }
        currentKey = null;
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        currentTag = localName;
    }

    @Override
    public InputSource resolveEntity(String publicId, String systemId) {
        // 不加载外部实体
        return new InputSource(new StringReader(""));
    }

}
