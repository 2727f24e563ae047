package com.lorlator.view.editor;

import com.lorlator.view.ViewContext;

import org.apache.ecs.Element;

/**
 * The view of an editor page: shows the entity the page edits.
 *
 * @param <E> the entity edited
 * @param <L> the language service of the entity
 * @param <P> the editor page
 */
public interface EditorView<E, L, P> {

	/** The markup of the entity, for the view. */
	Element render(ViewContext view);
}
