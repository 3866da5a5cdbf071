#!/usr/bin/env bash
# Stand-in for Discord (not the real service): builds the bot, starts the stand-in of Discord's API,
# gateway and CDN (stubs/discord/src), then the bot jar on it. Ctrl-C stops both.
# Settings: DISCORD_TOKEN (default standin-token), STANDIN_PORT (control API, default 8090).
set -euo pipefail
cd "$(dirname "$0")/../.."
export DISCORD_TOKEN="${DISCORD_TOKEN:-standin-token}"
port="${STANDIN_PORT:-8090}"
bash stubs/discord/font.sh
mvn -q -B -DskipTests package
mvn -q -B dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/standin.classpath
java -cp "target/test-classes:$(cat target/standin.classpath)" -Dstandin.port="$port" standin.StandIn &
standin=$!
trap 'kill $standin ${bot:-} 2>/dev/null' INT TERM EXIT
until curl -s "http://127.0.0.1:$port/state" > /dev/null; do
    kill -0 "$standin" || exit 1
    sleep 0.5
done
java -Djdk.net.hosts.file=stubs/discord/hosts -Djavax.net.ssl.trustStore=target/standin-trust.p12 \
    -Djavax.net.ssl.trustStorePassword=standin -Djava.awt.headless=true -jar target/icons-bot-1.0.jar &
bot=$!
wait "$bot"
