package com.netdimensions.custom.fr.courseimporter;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The content of the course importer's document: what a document importer prepares and creates the
 * course document from.
 */
@XmlRootElement(name = "documentContent")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class DocumentContent {
}
