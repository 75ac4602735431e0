/*
 * Fetches the full warehouse list from an HTTP gateway and turns the XML reply into WarehouseDTO
 * objects. At bean startup, init reads the interface name, endpoint, partner code and salt from a
 * remote config service into instance fields. findAllWarehouse then signs a fixed empty request
 * with that salt, posts it as a form, checks the success flag, and keeps each warehouse that has a
 * status, id and code. A failure yields an empty or partial list rather than an exception.
 */
package com.teldavo.wmpowl.dal.dao.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.teldavo.wmpowl.common.WmpowlConstant;
import com.teldavo.wmpowl.common.dto.WarehouseDTO;
import com.teldavo.wmpowl.dal.dao.WarehouseDAO;
import com.taobao.diamond.client.Diamond;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.fluent.Form;
import org.apache.http.client.fluent.Request;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Repository
public class WarehouseDAOHttpImpl implements WarehouseDAO {
    private static final Logger logger = LoggerFactory.getLogger(WarehouseDAOHttpImpl.class);

    /**
     * Key under which the gateway settings are stored in the config service.
     */
    private static final String DATA_ID = "wmp.owl.gateway";
    /**
     * Request body sent on every call; it is also the text that gets signed.
     */
    private static final String EMPTY_REQUEST = "<request></request>";
    private static final String DEFAULT_CHARSET = "UTF-8";
    private static final String MD5 = "MD5";

    /**
     * If init is interrupted before any successful read, these initial values remain in use.
     */
    private String INTERFACE_NAME = "WMS_QUERY_ALL_WAREHOUSE";
    private String ENDPOINT = "http://wms-api.example/PacNotifyAction.do";
    private String MOCK_PARTNER = "PARTNER_CODE_PLACEHOLDER";
    private String SALT = "SALT_PLACEHOLDER";

    /**
     * Blocks bean startup until the configuration is read, retrying every 5 seconds, or until the
     * thread is interrupted. Only an IOException triggers a retry; the fields are overwritten only
     * once a read succeeds.
     */
    @PostConstruct
    public void init() {
        // retry until the gateway configuration can be read
        while (true) {
            try {
                // Waits up to 20000 ms for the config. Any exception other than IOException, such
                // as a JSON parse error, propagates out of init and fails bean creation.
                String gatewayJson = Diamond.getConfig(DATA_ID, WmpowlConstant.DEFAULT_GROUP_ID, 20000);
                JSONObject gatewayObj = JSON.parseObject(gatewayJson);

                // A key absent from the JSON sets its field to null rather than keeping the
                // initial value.
                INTERFACE_NAME = gatewayObj.getString("interfaceName");
                ENDPOINT = gatewayObj.getString("endpoint");
                MOCK_PARTNER = gatewayObj.getString("mockPartner");
                SALT = gatewayObj.getString("salt");
                return;
            } catch (IOException e) {
                e.printStackTrace();
                logger.error("获取网关地址失败！", e);
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                    // Restores the interrupt flag before giving up, so code further up can still
                    // see the interruption.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public List<WarehouseDTO> findAllWarehouse() {
        List<WarehouseDTO> result = new LinkedList<WarehouseDTO>();
        try {
            // The data_digest is Base64 of the MD5 of the request body followed by the salt, so
            // the gateway can check the message against the same salt.
            MessageDigest md5 = MessageDigest.getInstance(MD5);
            md5.update((EMPTY_REQUEST + SALT).getBytes(DEFAULT_CHARSET));
            String key = new String(Base64.encodeBase64(md5.digest()), DEFAULT_CHARSET);

            // returnContent throws for a reply status of 300 or above, as does a network failure;
            // the outer catch turns either into an empty list.
            String resultXML = Request.Post(ENDPOINT).bodyForm(
                    Form.form()
                            .add("msg_id", "0")
                            .add("msg_type", INTERFACE_NAME)
                            .add("data_digest", key)
                            .add("logistics_interface", EMPTY_REQUEST)
                            .add("partner_code", MOCK_PARTNER)
                            .build()).execute().returnContent().asString();

            // Jsoup parses the XML reply as HTML, and the tag lookups below search the whole tree,
            // so nesting depth does not matter.
            Document doc = Jsoup.parse(resultXML);

            Elements successTag = doc.getElementsByTag("success");

            // A missing success tag and a success flag other than exactly "true" are both treated
            // as failure: the raw reply is logged and the empty list is returned.
            if (CollectionUtils.isEmpty(successTag)) {
                logger.warn("查询仓库失败, 返回: {}", resultXML);
                return result;
            }

            if (!Objects.equals(successTag.get(0).text(), "true")) {
                logger.warn("查询仓库失败, 返回: {}", resultXML);
                return result;
            }

            Elements warehouseElements = doc.getElementsByTag("warehouse");

            for (Element ele : warehouseElements) {
                // Entries without a status are skipped. A status that is not an integer throws
                // NumberFormatException, which the outer catch takes, ending the loop and
                // returning the warehouses gathered so far.
                String status = getElementText(ele, "status");
                if (!StringUtils.hasText(status)) {
                    logger.warn("仓库没有状态，跳过: {}", ele);
                    continue;
                }

                WarehouseDTO warehouseDTO = new WarehouseDTO(
                        getElementText(ele, "id"),
                        getElementText(ele, "code"),
                        getElementText(ele, "name"),
                        Integer.parseInt(status));

                // Id and code are required; a missing name is kept as null.
                if (StringUtils.hasText(warehouseDTO.getId()) && StringUtils.hasText(warehouseDTO.getCode())) {
                    result.add(warehouseDTO);
                }
            }

        } catch (Exception e) {
            // Every exception, including digest, HTTP and parsing errors, ends here, and the
            // method returns whatever was collected.
            logger.error("获取仓库错误", e);
        }
        return result;
    }

    /**
     * Returns the text of the first element with the given tag within ele, or null if there is
     * none or its text is blank. Jsoup's text() trims and collapses whitespace, so an element
     * holding only spaces counts as blank.
     */
    private String getElementText(Element ele, String tagName) {
        Elements tempElement = ele.getElementsByTag(tagName);
        if (CollectionUtils.isEmpty(tempElement)) {
            logger.warn("没有{}，跳过节点：{}", tagName, tempElement);
            return null;
        }

        String text = tempElement.get(0).text();

        if (!StringUtils.hasText(text)) {
            logger.warn("没有{}，跳过节点：{}", tagName, tempElement);
            return null;
        }

        return text;
    }
}
