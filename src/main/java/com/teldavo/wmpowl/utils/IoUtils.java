/*
 * Holds small file and message helpers: reading a text file into a string, writing a string to a
 * UTF-8 file, and checking that a JSON array of MonitorLog records has its required fields.
 * Reading and writing report failure through a printed stack trace and a "" or false result
 * instead of throwing. parseMessage throws on the first invalid record. Two private helpers map a
 * document id to a zero-padded collection name.
 */
package com.teldavo.wmpowl.utils;

import com.alibaba.fastjson.JSON;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.MonitorLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 文件读取
 *
 */
public class IoUtils {
    /**
     * 读取文件内容
     *
     * @param formpath 文件路径
     * @return 文件内容,失败返回空串
     */
    public static String reader(String formpath) {
        String str ="";
        FileReader read = null;
        BufferedReader reader = null;
        try {
            // FileReader decodes with the platform default charset, while write always encodes
            // UTF-8.
            read = new FileReader (new File(formpath));
            reader = new BufferedReader(read);
            StringBuffer strbuff = new StringBuffer("");
            str = reader.readLine();
            while (str != null) {
                // Every line gets "\n" appended, so the result ends with a newline even when the
                // file does not, and "\r\n" endings come back as "\n"; an empty file gives "".
                strbuff.append(str).append("\n");
                str = reader.readLine();
            }
            str = strbuff.toString();
            return str;
        }  catch (Exception ex) {
            ex.printStackTrace();
            // Any failure, including a missing file, returns "", which looks the same as an empty
            // file.
            return "";
        }finally{
            try {
                if(reader!=null){
                    reader.close();
                }
                if(read!=null){
                    read.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 写文件内容
     *
     * @param html 内容
     * @param htmlPath 文件路径
     * @return 是否写入成功
     */
    public static boolean write(String html,String htmlPath) {
        boolean flag=true;
        Writer out = null;
        try {
            // FileOutputStream truncates an existing file at this path before writing.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(htmlPath),"utf-8"));
            // A newline is written before the content, so the file always starts with an empty
            // line.
            out.write("\n"+html);
            // Closing here flushes the buffer; the second close in finally then has no effect on
            // an already closed writer.
            out.close();
        }  catch (Exception ex) {
            ex.printStackTrace();
            flag=false;
        }finally{
            try {
                if(out!=null){
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return flag;
    }

    /**
     * 解析json消息
     *
     * @param message json
     */
    public static void parseMessage(String message) throws Exception {
        List<MonitorLog> coll = JSON.parseArray(message, MonitorLog.class);
        if(CollectionUtils.isNotEmpty(coll)){
            for (MonitorLog monitorLog : coll) {

                // 1.解析数据格式
                if(StringUtils.isBlank(monitorLog.getId())) {
                    throw new Exception(" 日志格式不正确: id为空 ");
                }
                if(StringUtils.isBlank(monitorLog.getLocal())) {
                    throw new Exception(" 日志格式不正确: local为空 ");
                }
                if(monitorLog.getStatus() == null) {
                    throw new Exception(" 日志格式不正确: status为空 ");
                }
                if(monitorLog.getSendTime() == null) {
                    throw new Exception(" 日志格式不正确: SendTime为空 ");
                }

                // The whole input message is printed once for every record that passes.
                System.out.println("success = "+ message);

            }
        }
    }



    /**
     * 获取日志表名
     * @param collectionIndex 集合编号
     * @return 日志表名
     */
    private static String getCollectionName(int collectionIndex) {
        // Pads to four digits; for example, index 7 gives "monitorLog_0007", while indexes above
        // 9999 simply get more digits.
        return String.format("monitorLog_%04d", collectionIndex);
    }

    /**
     * 获取集合编号
     * @param docId 文档id
     * @return 集合编号
     */
    private static int getCollectionIndex(String docId) {
        // hashCode() % N can be negative, and abs folds it into 0..N-1 for a positive N; for
        // example, a hash of -13 with N = 10 gives -3, which becomes 3.
        return Math.abs(docId.hashCode() % WmpowlConstant.MONGODB_COLLECTION_NUM);
    }
}
