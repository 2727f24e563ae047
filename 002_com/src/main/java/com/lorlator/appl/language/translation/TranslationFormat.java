/*
 * A pluggable file format for moving translations in and out. accepts says whether a resource
 * suits the format, read parses a stream into translations, and write serializes them to a stream.
 */
package com.lorlator.appl.language.translation;

import com.lorlator.io.FormatException;
import com.lorlator.io.Resource2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLStreamException;

public interface TranslationFormat extends Serializable {

   boolean accepts(Resource2 resource);
   
   Iterable<Translation> read(InputStream source) throws FormatException, XMLStreamException, JAXBException, IOException;

   void write(Iterable<Translation> translations, OutputStream writer) throws IOException;

}
