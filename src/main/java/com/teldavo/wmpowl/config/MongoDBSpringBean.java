/*
 * Spring configuration that builds the primary MongoClient and MongoDbFactory beans from
 * MongoDBProps, which are loaded once when the configuration instance is created. A non-blank URL
 * takes priority. Otherwise the client connects to a single host and port and authenticates
 * against the configured database. The factory wraps that client and binds it to the same database
 * name.
 */
package com.teldavo.wmpowl.config;

import com.teldavo.wmpowl.core.diamond.MongoDBProps;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientURI;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;

import java.net.UnknownHostException;
import java.util.Collections;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.SimpleMongoDbFactory;

@Configuration
public class MongoDBSpringBean {

    private static final Logger logger = LoggerFactory.getLogger(MongoDBSpringBean.class);

    /**
     * The props are read once when this configuration is built, so later changes to the source are
     * not seen by these singleton beans.
     */
    private MongoDBProps props = MongoDBProps.getInstanceFromDiamond();

    @Primary
    @Bean
    public MongoClient mongo() throws UnknownHostException{
        // isNotBlank treats null, empty and whitespace-only URLs as absent, so a URL of "  " falls
        // through to the host/port path.
        if(StringUtils.isNotBlank(props.getUrl())){
            logger.info("MongoClient 采用URL加载....");
            return new MongoClient(new MongoClientURI(props.getUrl()));
        }
        // On this path username, db and password must all be set; a null password fails at
        // toCharArray before any connection is made.
        return new MongoClient(
                new ServerAddress(props.getHost(),props.getPort()) ,
                Collections.singletonList(
                        MongoCredential.createCredential(props.getUsername(), props.getDb(), props.getPassword().toCharArray())
                )
        );
    }

    @Primary
    @Bean
    public MongoDbFactory getMongoDbFactory() throws Exception{
        // Spring proxies calls between @Bean methods in a @Configuration class, so this mongo()
        // call returns the container's singleton client rather than opening a second one.
        return new SimpleMongoDbFactory(mongo(),props.getDb());
    }


}
