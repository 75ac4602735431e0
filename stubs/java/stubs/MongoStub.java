package stubs;

import com.mongodb.DB;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;
import com.mongodb.util.JSON;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for MongoDB: binds the in-memory mongo-java-server on loopback and loads the operator's
 * data from a seed file, a JSON object whose keys are collection names and whose values are the
 * documents to insert (business type configs, warehouse rules with their config map).
 */
public class MongoStub {

    /**
     * Port 0 binds a free port; the server's address tells which.
     */
    public static MongoServer start(int port, File seedFile, String db) throws IOException {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind("127.0.0.1", port);
        MongoClient client = new MongoClient(new ServerAddress(server.getLocalAddress()));
        try {
            load(client.getDB(db), seedFile);
        } finally {
            client.close();
        }
        return server;
    }

    @SuppressWarnings("unchecked")
    static void load(DB db, File seedFile) throws IOException {
        DBObject seed = (DBObject) JSON.parse(Stubs.read(seedFile));
        for (String collection : seed.keySet()) {
            for (DBObject document : (List<DBObject>) seed.get(collection)) {
                db.getCollection(collection).insert(document);
            }
        }
    }
}
