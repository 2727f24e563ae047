package com.lorlator.appl.serde;

import java.util.Properties;
import java.util.UUID;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Builds a Kafka consumer of the application's message bus: the brokers come from the system
 * property {@code lorlator.kafka.servers} (default localhost:9092), keys are strings, and each
 * consumer reads in a group of its own from the earliest record.
 */
public final class ConsumerBuilder<K, V> {

	/**
	 * Keys always use the string deserializer, since no setter changes it.
	 */
	private String keyDeserializer = StringDeserializer.class.getName();
	private String valueDeserializer = StringDeserializer.class.getName();

	/** The class name of the deserializer of record values. */
	public ConsumerBuilder<K, V> valueDeserializer(String className) {
		this.valueDeserializer = className;
		return this;
	}

	/**
	 * Same as valueDeserializer.
	 */
	public ConsumerBuilder<K, V> withValueDeserializer(String className) {
		return valueDeserializer(className);
	}

	public Consumer<K, V> build() {
		Properties properties = new Properties();
		// The property is read at build time, so a change affects only later builds.
		properties.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, System.getProperty("lorlator.kafka.servers", "localhost:9092"));
		// A random group on every build means consumers share no offsets, and each one reads the
		// whole topic itself.
		properties.put(ConsumerConfig.GROUP_ID_CONFIG, "lorlator-" + UUID.randomUUID());
		// A new group has no committed offset, so it starts at the earliest record.
		properties.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
		properties.put(ConsumerConfig.KEY_DESERIALIZER_CLASS_CONFIG, keyDeserializer);
		properties.put(ConsumerConfig.VALUE_DESERIALIZER_CLASS_CONFIG, valueDeserializer);
		// K and V are not checked against the deserializers. A mismatch shows only when records
		// are used.
		return new KafkaConsumer<>(properties);
	}
}
