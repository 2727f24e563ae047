package com.lorlator.dao.binding;

/**
 * The score settings of a question over a Query2: the score, its label and its range and step, written at the store's scope.
 */
public class ScoreBlock {

	/**
	 * The store is held by reference; every setter writes straight into it.
	 */
	final Query2 store;

	public ScoreBlock(final Query2 s) {
		store = s;
	}

	public void setScore(String score) {
		// Values stay strings: min, max and step are neither parsed nor checked against each other
		// here.
		this.store.setValue(FieldKey.SCORE, score, store.getScope());
	}

	public void setScoreLabel(String scoreLabel) {
		this.store.setValue(FieldKey.SCORE_LABEL, scoreLabel, store.getScope());
	}

	public void setScoreMin(String scoreMin) {
		this.store.setValue(FieldKey.SCORE_MIN, scoreMin, store.getScope());
	}

	public void setScoreMax(String scoreMax) {
		this.store.setValue(FieldKey.SCORE_MAX, scoreMax, store.getScope());
	}

	public void setScoreStep(String scoreStep) {
		this.store.setValue(FieldKey.SCORE_STEP, scoreStep, store.getScope());
	}
}
