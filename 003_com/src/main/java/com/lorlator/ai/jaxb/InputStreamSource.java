/*
 * Holds an InputStream and passes it to whichever Unmarshaller calls unmarshal; the stream is not
 * touched until then.
 */
package com.lorlator.ai.jaxb;

import java.io.InputStream;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

final class InputStreamSource implements UnmarshalSource {

    final InputStream stream;

    InputStreamSource(InputStream stream) {
        this.stream = stream;
    }

    @Override
    public final Object unmarshal(Unmarshaller unmarshaller) throws JAXBException {
        return unmarshaller.unmarshal(this.stream);
    }
}
