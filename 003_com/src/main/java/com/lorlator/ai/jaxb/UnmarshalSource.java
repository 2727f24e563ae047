/*
 * A single call that unmarshals whatever input an implementation holds.
 */
package com.lorlator.ai.jaxb;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public interface UnmarshalSource {

    Object unmarshal(Unmarshaller unmarshaller) throws JAXBException;
}
