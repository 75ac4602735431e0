<#ftl output_format="HTML">
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>按业务类型</title></head>
<body>
<p><a href="/warning/list">告警列表</a> | <a href="/warning/warehouse">按仓库</a></p>
<table border="1">
    <tr><th>业务类型</th><th>告警数量</th></tr>
    <#list confList as conf>
    <tr><td><a href="/warning/list?businessType=${conf.businessType?url}">${conf.businessName!conf.businessType}</a></td><td>${conf.number?c}</td></tr>
    </#list>
</table>
<p>告警总数: ${orderTotal?c}</p>
</body>
</html>
