/*
 * Collects one Country for each country element a SAX parser reports, appending to a list the
 * caller owns in document order. All other elements are ignored.
 */
package com.valrario.globalapp.service.launcher.countryno;

import com.valrario.globalapp.transport.http.model.response.launcher.login.Country;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;

/**
 * Reads assets/country.xml: each <country name="..." no="+NN" sortKey="X"/> is added, in file
 * order, to the list it was given.
 */
public class MySaxHandler extends DefaultHandler {

    private final ArrayList<Country> mList;

    public MySaxHandler(ArrayList<Country> list) {
        mList = list;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // localName is empty when the parser is not namespace aware, so the qualified name is used
        // instead.
        String name = localName == null || localName.isEmpty() ? qName : localName;
        if ("country".equals(name)) {
            Country country = new Country();
            // A missing attribute gives null from getValue, which is stored as it is.
            country.setCountryName(attributes.getValue("name"));
            country.setCountryNo(attributes.getValue("no"));
            country.setSortKey(attributes.getValue("sortKey"));
            mList.add(country);
        }
    }
}
