package com.netdimensions._2005._10.traininghistory;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of the training history document of October 2005.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * JAXB finds the element classes of this package through this registry's methods.
	 */
	public TrainingHistory createTrainingHistory() {
		return new TrainingHistory();
	}

	public TrainingRecord createTrainingRecord() {
		return new TrainingRecord();
	}

	public LearningModule createLearningModule() {
		return new LearningModule();
	}
}
