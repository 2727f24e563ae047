/*
 * Holds a SAX InputSource, which can carry encoding and system id, and gives it to the
 * Unmarshaller passed to unmarshal.
 */
package com.lorlator.ai.jaxb;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.xml.sax.InputSource;

final class SaxInputSource implements UnmarshalSource {

    final InputSource source;

    SaxInputSource(InputSource source) {
        this.source = source;
    }

    @Override
    public final Object unmarshal(Unmarshaller unmarshaller) throws JAXBException {
        return unmarshaller.unmarshal(this.source);
    }
}
