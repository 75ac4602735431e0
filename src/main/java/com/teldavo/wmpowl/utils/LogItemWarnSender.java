/*
 * Sends a LogItemResult to a DingTalk webhook in batches of up to ten message blocks, with the
 * result's title in front of each batch. A failed send is printed, and the remaining batches are
 * still sent.
 */
package com.teldavo.wmpowl.utils;

import com.teldavo.wmpowl.common.entity.LogItemResult;

/**
 * 日志结果发送告警
 *
 */
public class LogItemWarnSender {

    private static final int MAXLINE = 10;

    public static void sendLogItemResult(LogItemResult logItemResult,String dingdingUrl){

        int line = 1;
        int messageCount = logItemResult.getMessageCount();
        StringBuffer sendContent = new StringBuffer();
        for(int i=0;i<messageCount;i++) {
            sendContent.append(logItemResult.getMessageList().get(i));
            // 超过10条 或 最后一条就发送
            if(line == MAXLINE || i == messageCount-1) {
                try {
                    String result = DingDingWarnUtil.sendDingtalk(dingdingUrl,logItemResult.getTitle() + sendContent.toString());
                    LogManager.log("send to dingdingtalk result:" + result);
                } catch (Exception e) {
                   e.printStackTrace();
                }
                // 清空已发送内容
                sendContent.delete(0,sendContent.length());
                // The counter is reset to 0 and then incremented to 1 below, so the next batch
                // again holds ten.
                line = 0;
            }
            line ++;
        }
    }
}
