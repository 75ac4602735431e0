<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>预警单列表</title></head>
<body>
<p><a href="/warning/biztype">按业务类型</a> | <a href="/warning/warehouse">按仓库</a></p>
<form action="/warning/list" method="get">
    业务类型 <select name="businessType">
        <option value="">全部</option>
        <#list confList as conf>
        <option value="${conf.businessType}"<#if conf.businessType == (businessType!"")> selected</#if>>${conf.businessName!conf.businessType}</option>
        </#list>
    </select>
    仓库ID <input name="warehouseId" value="${warehouseId!}">
    单号 <input name="orderCode" value="${orderCode!}">
    <input type="hidden" name="size" value="${queryPage.size?c}">
    <button type="submit">查询</button>
</form>
<p>共 ${queryPage.totalElements?c} 条告警</p>
<table border="1">
    <tr><th>单号</th><th>仓库ID</th><th>业务类型</th><th>来源时间</th><th>节点</th></tr>
    <#list queryPage.content as order>
    <tr>
        <td>${order.orderCode!}</td>
        <td>${order.warehouseId!}</td>
        <td>${order.businessType!}</td>
        <td><#if order.sourceTime??>${order.sourceTime?number_to_datetime?string("yyyy-MM-dd HH:mm:ss")}</#if></td>
        <td><#list order.netNodes![] as node><a href="/warning/nodedetail?id=${order.id?url}&nodeName=${node.nodeName?url}">${node.nodeName}(${node.feedbackResult!})</a> </#list></td>
    </tr>
    </#list>
</table>
<#assign query = "businessType=" + (businessType!"")?url + "&warehouseId=" + (warehouseId!"")?url + "&orderCode=" + (orderCode!"")?url + "&size=" + queryPage.size?c>
<p>
    <#if queryPage.number gt 0><a href="/warning/list?${query}&number=${queryPage.number?c}">上一页</a></#if>
    第 ${(queryPage.number + 1)?c} / ${queryPage.totalPages?c} 页
    <#if queryPage.number + 1 lt queryPage.totalPages><a href="/warning/list?${query}&number=${(queryPage.number + 2)?c}">下一页</a></#if>
</p>
</body>
</html>
