<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>按仓库</title></head>
<body>
<p><a href="/warning/list">告警列表</a> | <a href="/warning/biztype">按业务类型</a></p>
<table border="1">
    <tr><th>仓库</th><th>仓库ID</th><th>告警数量</th></tr>
    <#list ruleList as rule>
    <tr><td><a href="/warning/list?warehouseId=${rule.warehouseId?url}">${rule.warehouseName!rule.warehouseId}</a></td><td>${rule.warehouseId}</td><td>${rule.number?c}</td></tr>
    </#list>
</table>
<p>告警总数: ${orderTotal?c}</p>
</body>
</html>
