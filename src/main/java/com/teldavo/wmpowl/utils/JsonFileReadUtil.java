/*
 * Loads job configurations from jobconf.json, found in the classpath root directory, into a static
 * map keyed by conf code. The static initializer loads the file the first time the class is used
 * and turns any failure into a RuntimeException, so the class fails to initialize. getLogConf
 * answers lookups from the map and reloads the whole file when a code is missing. readJsonData
 * clears and refills the same map instance that getLogConfMap hands out, so holders of that map
 * see every reload.
 */
package com.teldavo.wmpowl.utils;

import com.alibaba.fastjson.JSON;
import com.teldavo.wmpowl.common.entity.LogConf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.log4j.Logger;

/**
 * json解析工具类
 * 1.静态代码块初始化数据
 *
 */
public class JsonFileReadUtil {

    private static Logger log = Logger.getLogger(JsonFileReadUtil.class);

    /**
     * This map is never reassigned; reloads replace its contents in place.
     */
    private static  Map<String,LogConf> logConfMap = new HashMap<String,LogConf>();

    private static final String FILE_NAME = "jobconf.json";

    /*
     * 启动读取json文件初始化,失败则停止执行
     */
    static{
        try {
            // An exception thrown from this block becomes an ExceptionInInitializerError, and
            // later uses of the class then fail as well.
            readJsonData(getLogConfStream(FILE_NAME));
        } catch (IOException e) {
            throw new RuntimeException("io失败,程序停止执行,喝一波水~这就很舒服",e);
        } catch (Exception e) {
            throw new RuntimeException("json解析失败,程序停止执行,再报错算我输~",e);
        }
    }

    /**
     * 获取配置模板map
     * @return 配置模板map
     */
    public static  Map<String,LogConf> getLogConfMap(){
        return logConfMap;
    }

    /**
     * 返回json文件流
     * @return json文件流
     */
    private static InputStream getLogConfStream(String path){
        LogManager.log(" resource "+JsonFileReadUtil.class.getClassLoader().getResource(""));
        // The path is built from the filesystem location of the classpath root and read as a plain
        // file, not through a classpath resource stream.
        String filePath = JsonFileReadUtil.class.getClassLoader().getResource("").getPath()+path;
        System.out.println(" path = "+filePath);
        InputStream input = null;
        try {
            // A missing file is rethrown unchecked, with the full path in the message.
            input = new FileInputStream(new File(filePath));
        }catch(FileNotFoundException e){
            throw new RuntimeException("找不到文件: "+filePath+" 你错任你错,我就不报错~",e);
        }
        return input;
    }

    /**
     * Returns the configuration for confCode, or null if it is still absent after reloading. The
     * file is read again on every miss; a read or parse failure is thrown.
     */
    public static LogConf getLogConf(String confCode) {
        LogConf conf = null;
        // An empty map skips the lookup, and the code then falls through to a reload.
        if(MapUtils.isNotEmpty(logConfMap)){
            conf = logConfMap.get(confCode);
        }
        // 有机会读取json文件
        if(conf == null) {
            try {
                // Every miss rereads and reparses the whole file; a code that is still absent
                // afterwards yields null.
                readJsonData(getLogConfStream(FILE_NAME));
                conf = logConfMap.get(confCode);
            } catch (IOException e) {
                throw new RuntimeException("io失败,程序停止执行", e);
            } catch (Exception e) {
                throw new RuntimeException("json解析失败,程序停止执行", e);
            }
        }
        return conf;
    }

    /**
     *   读取json数据转为用户日志监控map
     * @param in json文件流
     * @return 有json数据则返回对应map,无则抛出异常
     * @throws Exception
     */
    public static Map<String,LogConf> readJsonData(InputStream in) throws Exception{
        // The stream is closed inside convertStreamToString, so callers need not close it.
        String jsonStr = convertStreamToString(in);
        try{
            List<LogConf> lists = JSON.parseArray(jsonStr,LogConf.class);
            if(CollectionUtils.isNotEmpty(lists)){
                // 删除原来数据
                logConfMap.clear();
                for(LogConf logConf:lists){
                    // 模块标识->日志配置
                    logConfMap.put(logConf.getConfCode(),logConf);
                }
                return logConfMap;
            }
            throw new RuntimeException("json解析失败没有logConf数组,停止运行");
        }catch(Exception e){
            // A parse error and an empty array both end up as this same exception, without the
            // original cause attached.
            throw new RuntimeException("json解析失败,停止运行");
        }
    }

    /**
     * 返回json文件流格式
     * @param in 文件输入流
     * @return 文件内容
     * @throws UnsupportedEncodingException
     */
    public static String convertStreamToString(InputStream in) throws UnsupportedEncodingException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(in,"utf-8"));
        StringBuilder sb = new StringBuilder();
        String line =null;
        try {
            // readLine drops line endings and the lines are joined with nothing between them,
            // which keeps JSON valid because newlines are only whitespace between tokens; a read
            // error is printed and the text read so far is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
