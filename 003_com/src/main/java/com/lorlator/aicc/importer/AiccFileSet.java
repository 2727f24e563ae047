/*
 * Groups the four files of one AICC course and turns them into an ImportedCourse. load reads every
 * file with the caller's charset and hands each to its parser: the structure, items and objectives
 * files go in as lists of lines, and the descriptor goes in as a character source. The charset
 * must match the encoding the files were written in.
 */
package com.lorlator.aicc.importer;

import com.lorlator.io.LineReader;
import com.lorlator.tx.catalog.importer.aicc.AiccFile;

import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.List;

public final class AiccFileSet implements Serializable {
	private static final long serialVersionUID = 1L ;
	public final AiccFile itemsFile;
	public final AiccFile descriptorFile;
	public final AiccFile objectivesFile;
	public final AiccFile structureFile;

	public AiccFileSet(
			AiccFile itemsFile,
			AiccFile descriptorFile,
			AiccFile objectivesFile,
			AiccFile structureFile) {
		super();
		this.itemsFile = itemsFile ;
		this.descriptorFile = descriptorFile;
		this.objectivesFile = objectivesFile;
		this.structureFile = structureFile;
	}



	public ImportedCourse load(Charset inputEncoding) throws ObjectiveException, FormatException {
		try {
			// Java evaluates arguments left to right, so the files are read in this order:
			// descriptor, structure, items, objectives. A failure stops the later reads.
			// IOException is rethrown unchecked, while parse errors keep their checked types.
			return new ImportedCourse(loadDescriptor(inputEncoding),CourseStructure.parse(LineReader.readLines(structureFile.file, inputEncoding)),loadItems(inputEncoding), loadObjectives(inputEncoding));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}




	private List<Item2> loadItems(Charset encoding) throws IOException, FormatException {
		return Item2.parse(LineReader.readLines(itemsFile.file, encoding));
	}

	private ObjectiveSet loadObjectives(Charset encoding)
	throws IOException, ObjectiveException {
		return ObjectiveSet.parse(LineReader.readLines(objectivesFile.file, encoding));
	}

	private CourseDescriptor loadDescriptor(Charset encoding) throws IOException {

		// The descriptor parser receives this whole set, not only the descriptor file.
		DescriptorParser parser = new DescriptorParser(this) ;
		return parser.parse(
				this.descriptorFile.asByteSource().asCharSource(encoding));

	}

}
