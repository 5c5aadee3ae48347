/*
 * Fills the shared ItemStore with theme colour sets read from the themes.xml asset. loadThemes
 * wires this handler into a SAX parser. For each theme element, in document order, startElement
 * adds one ThemeColors built from four colour attributes, so an element's position becomes the
 * theme index that other code passes to ItemStore.
 */
package com.app.aplication.locker.theme;

import android.content.Context;

import com.app.aplication.locker.helpers.ItemStore;
import com.app.aplication.locker.model.ThemeColors;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

/**
 * Store all themes data
 */
public class ThemeXmlParser extends DefaultHandler {

    /**
     * Define new parser
     */
    public ThemeXmlParser() {

    }

    private StringBuffer textBuffer = null;
    @Override
    public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Reset at each element start, so characters collects only the text that follows the
        // latest opening tag.
        textBuffer = new StringBuffer();
        if (localName.equals("theme")) {
            // Missing attributes reach the ThemeColors constructor as null. Items are only ever
            // appended here, so each loadThemes call adds another full set.
            ItemStore.getInstance().addItem(new ThemeColors(
                    attributes.getValue("patternLineColor"),
                    attributes.getValue("patternLineErrorColor"),
                    attributes.getValue("pinNumberColor"),
                    attributes.getValue("messageBgColor")));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        textBuffer.append(ch, start, length);
    }

    public void loadThemes(final Context context) throws IOException, ParserConfigurationException, SAXException {
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        ParserAdapter parserAdapter = new ParserAdapter(parser.getParser());
        parserAdapter.setContentHandler(this);

        // The themes come from assets/themes.xml, which is read as UTF-8 and closed after.
        try (InputStream themes = context.getResources().getAssets().open("themes.xml")) {
            InputSource inputSource = new InputSource(themes);
            inputSource.setEncoding("UTF-8");
            parserAdapter.parse(inputSource);
        }
    }
}
