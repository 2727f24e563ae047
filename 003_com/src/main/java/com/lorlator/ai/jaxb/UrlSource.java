/*
 * Keeps a URL so the Unmarshaller passed to unmarshal fetches and parses it only at that call.
 */
package com.lorlator.ai.jaxb;

import java.net.URL;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

final class UrlSource implements UnmarshalSource {

    final URL url;

    UrlSource(URL url) {
        this.url = url;
    }

    @Override
    public final Object unmarshal(Unmarshaller unmarshaller) throws JAXBException {
        return unmarshaller.unmarshal(this.url);
    }
}
