/*
 * Reads partition 0 of one topic on its own thread, keeping the latest raw value bytes for each
 * key in a map. run polls until shutdown sets the stop flag, and the try block then closes the
 * consumer; getRecords returns that same map while run keeps filling it.
 */
package com.lorlator.appl.codec;

import com.lorlator.appl.serde.ConsumerBuilder;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

/**
 * Thread-based consumer for reading messages from partition 0 of a topic.
 * It continuously polls the topic and stores records in a map.
 */
public class TopicConsumer extends Thread {
    private final String topic;
    private final Map<String, byte[]> records = new HashMap<>();
    private boolean stopped;

    public TopicConsumer(String topic) {
        this.topic = topic;
    }

    @Override
    public final void run() {
        try (Consumer<String, byte[]> consumer = createConsumer()) {
            // Uses assign rather than subscribe, so no group rebalancing applies and only
            // partition 0 is read.
            consumer.assign(Collections.singletonList(new TopicPartition(topic, 0)));
            while (!stopped) {
                ConsumerRecords<String, byte[]> consumerRecords = consumer.poll(Duration.ofMillis(10000));
                for (ConsumerRecord<String, byte[]> record : consumerRecords) {
                    // A later record with the same key replaces the earlier value.
                    records.put(record.key(), record.value());
                }
            }
        }
    }

    public void shutdown() {
        stopped = true;
        // Interrupting lets a blocked poll end early instead of waiting out its 10-second timeout.
        this.interrupt();
    }

    Consumer<String, byte[]> createConsumer() {
        return new ConsumerBuilder<String, byte[]>().withValueDeserializer(ByteArrayDeserializer.class.getName()).build();
    }

    public Map<String, byte[]> getRecords() {
        return records;
    }

}
