#!/usr/bin/env bash
# Builds the program, starts the stand-ins of this folder (MongoDB, Log Service, DingTalk robot,
# WMS gateway) and then the program on port 9494 against them. Ctrl-C stops both.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -DskipTests test-compile \
    dependency:build-classpath -Dmdep.outputFile=target/stubs.classpath -Dmdep.includeScope=test
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/app.classpath -Dmdep.includeScope=runtime
JVM_FLAGS=(--add-opens java.base/java.lang=ALL-UNNAMED --add-opens java.base/java.lang.invoke=ALL-UNNAMED
    --add-opens java.base/java.util=ALL-UNNAMED
    -Djdk.net.hosts.file=stubs/hosts -DDIAMOND.SERVER.IPS=127.0.0.1 -DJM.SNAPSHOT.PATH=stubs
    "-Dwmpowl.dingding.url=http://localhost:18082/robot/send?access_token=stub")
java "${JVM_FLAGS[@]}" -cp "target/test-classes:target/classes:$(cat target/stubs.classpath)" stubs.Stubs stubs &
STUBS=$!
trap 'kill $STUBS 2>/dev/null' EXIT
for port in 27117 18081 18082 18083; do
    until (echo > /dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.5; done
done
java "${JVM_FLAGS[@]}" "$@" -cp "target/classes:$(cat target/app.classpath)" com.teldavo.wmpowl.WmpowlApplication
