/*
 * Wraps a File so that a supplied Unmarshaller reads it only when unmarshal is called, not when
 * the source is built.
 */
package com.lorlator.ai.jaxb;

import java.io.File;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

final class FileSource implements UnmarshalSource {

    final File file;

    FileSource(File file) {
        this.file = file;
    }

    @Override
    public final Object unmarshal(Unmarshaller unmarshaller) throws JAXBException {
        return unmarshaller.unmarshal(this.file);
    }
}
