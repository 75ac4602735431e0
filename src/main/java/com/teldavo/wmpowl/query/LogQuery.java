/*
 * Queries an Aliyun Log Service logstore for the last five minutes of entries that match a topic
 * and query string, and turns each hit into a numbered text block. Each block keeps the entry's
 * "time" value and the first line of its "message", cut to 250 characters. The blocks are returned
 * as a LogItemResult, together with a header line naming the project, logstore, topic and query. A
 * new client is built on every call from the endpoint and key pair held by the instance.
 */
package com.teldavo.wmpowl.query;

import com.aliyun.openservices.log.Client;
import com.aliyun.openservices.log.common.LogContent;
import com.aliyun.openservices.log.common.LogItem;
import com.aliyun.openservices.log.common.QueriedLog;
import com.aliyun.openservices.log.exception.LogException;
import com.aliyun.openservices.log.response.GetLogsResponse;
import com.teldavo.wmpowl.common.entity.LogItemResult;
import com.teldavo.wmpowl.utils.LogItemWarnSender;
import com.teldavo.wmpowl.utils.LogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 日志查询
 *
 */
public class LogQuery {

    /**
     * 日志服务的服务接入点
     */
    private String endpoint;
    /**
     * 阿里云颁发给用户的访问服务所用的密钥ID
     */
    private String accessKeyId;
    /**
     * 阿里云提供的访问服务的密钥
     */
    private String accessKeySecret;

    private LogItemWarnSender logItemWarnSender;

    /**
     * Most characters of a message line kept in a block; for example, a 300-character first line
     * is cut to its first 250.
     */
    private static final int MAXLINELENGTH = 250;

    /**
     *
     * @param endpoint 日志服务的服务接入点
     * @param accessKeyId 阿里云颁发给用户的访问服务所用的密钥ID
     * @param accessKeySecret 阿里云提供的访问服务的密钥
     */
    public LogQuery(String endpoint, String accessKeyId, String accessKeySecret) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    /**
     * 返回日志结果信息LogItemResult
     * @param queryKey 查询关键字
     * @return 返回日志结果信息LogItemResult
     */
    public LogItemResult queryLog(String project, String logstore, String topic, String queryKey) throws LogException {

        // A client is built per query from the stored credentials, so nothing is shared between
        // calls.
        Client client = new Client(endpoint, accessKeyId, accessKeySecret);
        // 当前日期T-5分钟
        int from = (int) (new Date().getTime() / 1000 - 300);
        // The window bounds are epoch seconds cast to int, taken from two separate clock reads, so
        // the window is about 300 seconds wide.
        System.out.println(" from time = "+from);
        // 当前日期
        int to = (int) (new Date().getTime() / 1000);
        System.out.println(" to time = "+to);
        // Any service failure surfaces as the LogException declared by this method; nothing is
        // caught here.
        GetLogsResponse resp = client.GetLogs(project, logstore, from, to, topic, queryKey);
        LogManager.log("count:"+resp.GetCount());

        List<QueriedLog> list = resp.GetLogs();

        StringBuffer titleString = new StringBuffer();
        titleString.append("PROJECT:" + project + ",LOGSTORE:" + logstore + ",TOPIC:" + topic
                + ",QUERYKEY:" + queryKey)
                .append("\n");

        // Block numbers start at 1 and rise by one per returned entry, so the first block begins
        // with 【1】.
        int line = 1;
        List<String> messageList = new ArrayList<String>();
        for (QueriedLog resultLog : list) {
            StringBuffer outLogString = new StringBuffer();
            LogItem logItem = resultLog.GetLogItem();
            outLogString.append( "【" + line + "】");
            for (LogContent content : logItem.GetLogContents()) {
                // Only the keys "time" and "message" are copied, in the order the entry lists
                // them; every other key is dropped.
                if(content.GetKey().equals("time")){
                    LogManager.log(content.GetKey()+":"+content.GetValue());
                    outLogString.append("时间").append(":").append(content.GetValue()).append("\n");
                }
                if(content.GetKey().equals("message")){
                    int nextLineIndex = -1;
                    String logMessage = content.GetValue();
                    // Keeps only the text before the first newline; for example, "a\nb" becomes
                    // "a". A null or empty value is left unchanged.
                    if(StringUtils.isNotEmpty(content.GetValue()) && (nextLineIndex=content.GetValue().indexOf("\n")) > -1){
                        logMessage = content.GetValue().substring(0, nextLineIndex);
                    }
                    // Truncation applies after the newline cut, so the limit counts only the first
                    // line.
                    if(StringUtils.isNotEmpty(logMessage) && logMessage.length() > MAXLINELENGTH){
                        logMessage = logMessage.substring(0,MAXLINELENGTH);
                    }
                    LogManager.log(content.GetKey()+":"+logMessage);
                    outLogString.append("报文").append(":").append(logMessage).append("\n");
                }
            }
            messageList.add(outLogString.toString());
            line ++;
        }
        // The header and block list stay separate so that senders can repeat the header on every
        // batch.
        return new LogItemResult( titleString.toString(), messageList);
    }

}
