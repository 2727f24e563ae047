/*
 * Task returning the language map from the manager's language settings, which are read only when
 * call runs.
 */
package com.lorlator.appl.learningpath;

import com.lorlator.appl.language.Language;
import com.lorlator.appl.manager.ManagerData;
import com.lorlator.util.task.Task2;

import java.util.Map;

final class LanguageMapCallable implements Task2<Map<String,Language>> {
	
	final ManagerData manager;
	
	LanguageMapCallable(ManagerData manager) {
		this.manager=manager;
	}

	@Override
	public final Map<String,Language> call() {
		return manager.getLanguageSettings().getLanguages();
	}

}
