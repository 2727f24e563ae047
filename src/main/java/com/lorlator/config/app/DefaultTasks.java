package com.lorlator.config.app;

import com.lorlator.core.quartz.TaskEntry;
import com.lorlator.schedule.Frequency;
import com.lorlator.schedule.TaskType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The tasks the scheduler runs unless it is given others: those of the resource
 * default-tasks.properties beside this class, one a line, in the form
 * {@code name = FREQUENCY, task class[, description key[, TASK_TYPE]]} (FREQUENCY one of
 * {@link Frequency}, or empty for a task run only by hand). Tasks are listed in the order of
 * their names.
 */
public final class DefaultTasks {

	/** The resource the tasks are read from. */
	static final String RESOURCE = "default-tasks.properties";

	/**
	 * A relative name, so the resource is looked up in this class's package; the stream is null
	 * when the resource is absent.
	 */
	private static final DefaultTasks INSTANCE = new DefaultTasks(DefaultTasks.class.getResourceAsStream(RESOURCE));

	private final List<TaskEntry> tasks;

	DefaultTasks(final InputStream in) {
		final Properties entries = new Properties();
		// A missing resource gives an empty task list, not an error.
		if (in != null) {
			// Read as UTF-8; Properties.load on a bare stream would decode ISO-8859-1.
			try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
				entries.load(reader);
			} catch (final IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		final List<TaskEntry> list = new ArrayList<>();
		// The sorted copy of the names fixes the order of the tasks.
		for (final String name : new TreeSet<>(entries.stringPropertyNames())) {
			// Limit -1 keeps trailing empty parts, so a line ending in a comma gives an empty
			// description key, not the task's name.
			final String[] parts = entries.getProperty(name).split(",", -1);
			if (parts.length < 2) {
				// This runs while the static instance is built, so one bad line stops the class
				// from loading.
				throw new IllegalArgumentException("Task " + name + ": a frequency and a task class are needed");
			}
			final String frequency = parts[0].trim();
			final String descriptionKey = parts.length > 2 ? parts[2].trim() : name;
			final String taskType = parts.length > 3 ? parts[3].trim() : "";
			// valueOf is case-sensitive and throws for an unknown name; an empty part gives null
			// instead.
			list.add(new TaskEntry(name, descriptionKey, taskType.isEmpty() ? null : TaskType.valueOf(taskType),
					frequency.isEmpty() ? null : Frequency.valueOf(frequency), parts[1].trim()));
		}
		tasks = Collections.unmodifiableList(list);
	}

	public static DefaultTasks getInstance() {
		return INSTANCE;
	}

	/** The default tasks; the scheduler works on copies of them. */
	public List<TaskEntry> getTasks() {
		return tasks;
	}
}
