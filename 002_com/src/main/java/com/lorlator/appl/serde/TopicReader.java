/*
 * Background thread that reads partition 0 of one topic and keeps, for each record key, the raw
 * value bytes of the latest record seen. Call start to begin reading, shutdown to end the loop,
 * and getRecords for the map being filled.
 */
package com.lorlator.appl.serde;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.ByteArrayDeserializer;

public class TopicReader extends Thread {
    private final String topic;
    /**
     * Later records for a key overwrite earlier ones, and getRecords hands out this same map
     * rather than a copy.
     */
    private final Map<String, byte[]> records = new HashMap<String, byte[]>();
    private boolean stopped;
    
    public TopicReader(String topic) {
        this.topic = topic;
    }

    @Override
    public final void run() {
        try (final Consumer<String, byte[]> consumer = createConsumer()) {
            // The assign call reads this single partition directly, without consumer-group
            // partition assignment.
            consumer.assign(Collections.singletonList(new TopicPartition(topic, 0)));
            while (!stopped) {
                // When nothing arrives, each poll blocks for at most ten seconds, so the stopped
                // flag is checked at least that often.
                ConsumerRecords<String, byte[]> consumerRecords = consumer.poll(Duration.ofMillis(10000));
                for (final ConsumerRecord<String, byte[]> consumerRecord : consumerRecords) {
                    records.put(consumerRecord.key(), consumerRecord.value());
                }
            }
        }
    }

    public void shutdown() {
        stopped = true;
        // Kafka's poll reacts to the interrupt by throwing, which ends run and closes the consumer
        // through try-with-resources without waiting out the poll timeout.
        interrupt();
    }

    Consumer<String, byte[]> createConsumer() {
        // Values are kept as raw bytes, which leaves decoding to whoever reads the map.
        return new ConsumerBuilder<String, byte[]>().valueDeserializer(ByteArrayDeserializer.class.getName()).build();
    }

    public Map<String, byte[]> getRecords() {
        return records;
    }
}
