package com.teldavo.wmpowl;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.repository.config.EnableMongoRepositories;

/**
 * The program's DAOs and managers as it joins them, on an in-process mongo-java-server. Not a
 * {@code @Configuration}, so that the program's own component scan leaves it out.
 */
@ComponentScan({"com.teldavo.wmpowl.dal", "com.teldavo.wmpowl.manager"})
@EnableMongoRepositories("com.teldavo.wmpowl.dal.dao")
public class TestContext {

    @Bean(destroyMethod = "shutdownNow")
    public MongoServer mongoServer() {
        MongoServer server = new MongoServer(new MemoryBackend());
        server.bind();
        return server;
    }

    @Bean
    public MongoTemplate mongoTemplate(MongoServer mongoServer) throws Exception {
        return new MongoTemplate(new MongoClient(new ServerAddress(mongoServer.getLocalAddress())), "wmpowl");
    }
}
