/*
 * Spring MVC controller for the warning pages: three views list warning orders or count them per
 * business type and per warehouse, and one JSON endpoint returns a single network node of an
 * order. Every handler reads through the injected managers and fills the model it is given. The
 * two summary views share one pattern: load every config or rule, issue one count query per entry,
 * sort by that count in descending order, then add the overall warning total.
 */
package com.teldavo.wmpowl.web.module.warning;

import com.teldavo.wmpowl.common.dto.MonitorBizTypeConf;
import com.teldavo.wmpowl.common.dto.NetNode;
import com.teldavo.wmpowl.common.dto.WarehouseWarningRulesDO;
import com.teldavo.wmpowl.common.dto.WarningOrder;
import com.teldavo.wmpowl.common.vo.MonitorBizTypeConfVO;
import com.teldavo.wmpowl.common.vo.RetObj;
import com.teldavo.wmpowl.common.vo.WarehouseWarningRulesVO;
import com.teldavo.wmpowl.manager.MonitorBizTypeConfManager;
import com.teldavo.wmpowl.manager.WarehouseWarningRulesDOManager;
import com.teldavo.wmpowl.manager.WarningOrderManager;
import com.teldavo.wmpowl.utils.DozerBeanMapperUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/warning")
public class WarningOrderAction {

    @Resource
    private WarningOrderManager warningOrderManager;
    @Resource
    private MonitorBizTypeConfManager monitorBizTypeConfManager;
    @Resource
    private WarehouseWarningRulesDOManager warehouseWarningRulesDOManager;

    /**
     * number is the page index, 1 by default, and size is the page size, 10 by default; both are
     * passed unchanged to findPage.
     */
    @RequestMapping(value = "/list")
    public ModelAndView index(HttpServletRequest request, ModelAndView mav,
            @RequestParam(value = "number", required = false, defaultValue = "1") int number,
            @RequestParam(value = "size", required = false, defaultValue = "10") int size) {
        String businessType = request.getParameter("businessType");
        String warehouseId = request.getParameter("warehouseId");
        String orderCode = request.getParameter("orderCode");
        // Only non-blank filters are echoed back to the view. Blank or absent ones still reach
        // findPage as they arrived, null or blank.
        if (StringUtils.isNotBlank(businessType)) {
            mav.getModel().put("businessType", businessType);
        }
        if (StringUtils.isNotBlank(warehouseId)) {
            mav.getModel().put("warehouseId", warehouseId);
        }
        if (StringUtils.isNotBlank(orderCode)) {
            // The raw, still-encoded orderCode is stored before decoding, so the view echoes the
            // text it received. With a value like A%20B the view gets A%20B while the query uses A
            // B.
            mav.getModel().put("orderCode", orderCode);
            try {
                orderCode = URLDecoder.decode(orderCode, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // If decoding fails, the stack trace is printed and the query goes on with the
                // encoded string.
                e.printStackTrace();
            }
        }
        List<MonitorBizTypeConf> list = monitorBizTypeConfManager.findAll();
        Page<WarningOrder> queryPage = warningOrderManager.findPage(number, size, businessType, warehouseId, orderCode);
        mav.getModel().put("confList", list);
        mav.getModel().put("queryPage", queryPage);
        mav.setViewName("list");
        return mav;
    }

    @RequestMapping(value = "/biztype")
    public ModelAndView biztype(HttpServletRequest request, ModelAndView mav) {
        List<MonitorBizTypeConf> list = monitorBizTypeConfManager.findAll();
        ArrayList<MonitorBizTypeConfVO> arrayList = new ArrayList<>();
        for (MonitorBizTypeConf conf : list) {
            // This runs one count query per business-type config, so n configs mean n queries plus
            // the final total.
            long count = warningOrderManager.findCountByBizType(conf.getBusinessType());
            MonitorBizTypeConfVO vo = DozerBeanMapperUtil.getMapper().map(conf, MonitorBizTypeConfVO.class);
            vo.setNumber(count);
            arrayList.add(vo);
        }
        Collections.sort(arrayList, new Comparator<MonitorBizTypeConfVO>() {
            @Override
            public int compare(MonitorBizTypeConfVO o1, MonitorBizTypeConfVO o2) {
                // o2 is compared with o1, so the sort is descending: counts 3, 7, 0 come out as 7,
                // 3, 0.
                return o2.getNumber().compareTo(o1.getNumber());
            }
        });
        mav.getModel().put("confList", arrayList);
        // The total comes from its own count query, not from summing the per-type counts.
        long total = warningOrderManager.findCountByWarning();
        mav.getModel().put("orderTotal", total);
        mav.setViewName("biztype");
        return mav;
    }

    @RequestMapping(value = "/warehouse")
    public ModelAndView storehouse(HttpServletRequest request, ModelAndView mav) {
        List<WarehouseWarningRulesDO> list = warehouseWarningRulesDOManager.findAll();
        ArrayList<WarehouseWarningRulesVO> arrayList = new ArrayList<>();
        for (WarehouseWarningRulesDO rule : list) {
            // This is the same per-entry counting as in biztype, keyed by warehouse id taken from
            // each rule.
            long count = warningOrderManager.findCountByWarehouseId(rule.getWarehouseId());
            WarehouseWarningRulesVO vo = DozerBeanMapperUtil.getMapper().map(rule, WarehouseWarningRulesVO.class);
            vo.setNumber(count);
            arrayList.add(vo);
        }
        Collections.sort(arrayList, new Comparator<WarehouseWarningRulesVO>() {
            @Override
            public int compare(WarehouseWarningRulesVO o1, WarehouseWarningRulesVO o2) {
                return o2.getNumber().compareTo(o1.getNumber());
            }
        });
        mav.getModel().put("ruleList", arrayList);
        long total = warningOrderManager.findCountByWarning();
        mav.getModel().put("orderTotal", total);
        mav.setViewName("warehouse");
        return mav;
    }

    /**
     * Spring binds id and nodeName from request parameters of the same names, and RetObj is
     * written straight to the response body.
     */
    @ResponseBody
    @RequestMapping(value = "/nodedetail")
    public RetObj findNodeDetail(HttpServletRequest request,ModelAndView mav,String id ,String nodeName) {
        RetObj o = new RetObj();
        // The flag starts false, and only a node match sets it to true.
        o.setFlag(false);
        WarningOrder wo = warningOrderManager.findWaringOrderById(id);
        if (wo != null) {
            // The order code is set whenever the order exists, even when no node matches.
            o.setOrderCode(wo.getOrderCode());
            if (CollectionUtils.isNotEmpty(wo.getNetNodes())) {
                for (NetNode node : wo.getNetNodes()) {
                    // Only the first node whose name matches ignoring case is returned. A null
                    // nodeName never matches, so it falls through to the message.
                    if (node.getNodeName().equalsIgnoreCase(nodeName)) {
                        o.setFlag(true);
                        o.setObj(node);
                        return o;
                    }
                }
            }
        }
        // This message is returned when the order is missing, has no nodes, or has no node with
        // that name.
        o.setMsg("暂无该节点明细");
        return o;
    }

}
