/*
 * Singleton message handler that keeps the latest PoolStat per sending server in a concurrent map.
 * handleMessage ignores messages of any other type and replaces a stored stat only with one at
 * least as new. getTotalCount first evicts stale entries and then adds the local pool's connection
 * count to the remote counts. publishStats goes the other way, sending this server's own count
 * under its server name, which other servers use as their map key.
 */
package com.lorlator.db;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import com.lorlator.core.ContextManager;
import com.lorlator.json.GsonFactory;
import com.lorlator.messaging.Message;
import com.lorlator.messaging.MessageHandler;
import com.lorlator.messaging.MessageType;
import com.lorlator.config.app.AppSettings;

/**
 * Collects the connection pool statistics published by other servers and publishes this server's own.
 */
public class PoolStatsRegistry implements MessageHandler {

    private static final PoolStatsRegistry INSTANCE = new PoolStatsRegistry();

    public static PoolStatsRegistry getInstance() {
        return INSTANCE;
    }

    private final ConcurrentHashMap<String, PoolStat> entries;

    private PoolStatsRegistry() {
        this.entries = new ConcurrentHashMap<>();
    }

    public ConcurrentHashMap<String, PoolStat> getEntries() {
        return entries;
    }

    public int getTotalCount() {
        evictExpired();
        // Example: 5 local connections and remote entries of 3 and 4 give 12.
        return ContextManager.getInstance().getConnectionPool().getConnectionCount() + entries.values().stream().mapToInt(PoolStat::getCount).sum();
    }

    @Override
    public void handleMessage(Message message) {
        var sender = message.getSender();

        if (message.getType() != MessageType.CONNECTION_POOL_MANAGER) {
            return;
        }
        var stat = GsonFactory.createGson().fromJson(message.getPayload(), PoolStat.class);
        var waiting = entries.get(sender);
        // Equal timestamps replace the stored stat, and an older stat is dropped, so out-of-order
        // messages cannot roll a server back.
        if (waiting == null || PoolStat.timestampOf(stat) >= PoolStat.timestampOf(waiting))
            entries.put(sender, stat);
    }

    /**
     * Publishes this server's pool statistics as a message.
     */

    public static void publishStats() {
        ContextManager namedServer = ContextManager.getInstance();

        // Uses the same ContextManager clock that evictExpired compares against, so the timestamps
        // stay comparable.
        var stats = PoolStat.builder().timestamp(namedServer.getCurrentDate().getTime()).count(namedServer.getConnectionPool().getConnectionCount()).build();
        var payload = GsonFactory.createGson().toJson(stats, PoolStat.class);

        namedServer.getMessageBus().publish(new Message(MessageType.CONNECTION_POOL_MANAGER, AppSettings.getInstance().getServerName(), payload));
    }

    private void evictExpired() {
        var now = ContextManager.getInstance().getCurrentDate().getTime();
        // Collects the expired keys into a list first and removes them afterwards.
        entries.entrySet().stream()
                .filter(e -> isExpired(now, e))
                .map(Map.Entry::getKey)
                .collect(Collectors.toList()).forEach(entries::remove);
    }

    private static boolean isExpired(long now, Map.Entry<String, PoolStat> e) {
        // The 60000L literal makes the product long and converts minutes to milliseconds; with a
        // 5-minute setting, an entry more than 300000 ms old is expired, and one exactly that old
        // is kept.
        return ((now - PoolStat.timestampOf(e.getValue())) > AppSettings.getInstance().getStatsExpiryMinutes() * 60000L);
    }

}
