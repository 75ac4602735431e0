/*
 * A serializable context for one call chain. It holds a bizId that is generated when the object is
 * created, a concurrent set of application names and a map of extra parameters. The add methods
 * skip null or empty input and overwrite existing keys. toString renders the bizId followed by
 * whichever of the two collections are non-empty. InvokeChainManage stores one instance per
 * thread.
 */
package com.teldavo.wmpowl.core.logger;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class InvokeChainParam implements Serializable{

    /** 序列化 */
    private static final long serialVersionUID = 1L;


    /** 调用链唯一标识id */
    private final String bizId = generateBizNum();


    /** 处理此次请求的应用列表 */
    private final Set<String> appChain;


    /** 信息字典 */
    private final Map<String, Object> otherParam = Maps.newHashMap();

    public InvokeChainParam(){

        // Guava's concurrent set is backed by ConcurrentHashMap, so adding a null application name
        // throws.
        appChain = Sets.newConcurrentHashSet();

    }

    /**
     * The id is stored as a String, so a reader of otherParam finds "42" for 42L; a null id is
     * skipped.
     */
    public InvokeChainParam addWarehouseId(Long warehouseId){
        if(warehouseId != null)
            otherParam.put("warehouseId",warehouseId.toString());

        return this;
    }

    /**
     * isEmpty rejects null and "" but still stores a whitespace-only code such as " ".
     */
    public InvokeChainParam addOrderCode(String orderCode){
        if(!StringUtils.isEmpty(orderCode))
            otherParam.put("orderCode",orderCode);

        return this;
    }


    public String getBizId() {
        return bizId;
    }

    /**
     * It returns the live set, so a caller's additions show up in toString and are carried along
     * with the object.
     */
    public Set<String> getAppChain() {
        return appChain;
    }

    public Map<String, Object> getOtherParam() {
        return otherParam;
    }

    /**
     * A repeated key replaces the earlier value.
     */
    public void addParam(String key,Object value){
        if(StringUtils.isEmpty(key) || value == null)
            return;

        otherParam.put(key,value);
    }

    /**
     * "cyb-" plus the current millis plus 8 random digits; for example 1234567890123 and
     * 0.98765432 give "cyb-123456789012398765432".
     */
    public static String generateBizNum(){
        String times = String.valueOf(System.currentTimeMillis());
        // Math.random is in [0,1), so the cast gives 0 to 99999999 and %08d pads it to eight
        // digits; for example 0.00001234 gives 1234, which becomes "00001234".
        String rand = String.format("%08d", (long) (Math.random() * 100000000L));
        return  "cyb-" + times + rand;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // If an append throws, the exception is dropped and the text built so far is returned.
        try {
            sb.append("[").append("bizId:").append(bizId);
            // Empty parts are left out. With no apps and orderCode A1 the result is
            // "[bizId:cyb-...,param:{orderCode=A1}] ", including the trailing space.
            if (!appChain.isEmpty()){
                sb.append(",appChain:").append(appChain);
            }
            if (!otherParam.isEmpty()){
                sb.append(",param:").append(otherParam);
            }
            sb.append("] ");
        }catch (Exception e){

        }
        return sb.toString();
    }
}
