#!/usr/bin/env bash
# Starts the quote server stand-in (stubs/QuoteServer.java) on 127.0.0.1:$PORT and 手机证券 in
# MicroEmulator's window. The emulator's JVM sends every HTTP request of the app to the stand-in
# (-Dhttp.proxyHost/-Dhttp.proxyPort), so the fixed addresses in Config are never reached.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8765}
mvn -B -q package -DskipTests
java stubs/QuoteServer.java "$PORT" &
trap 'kill $!' EXIT
until (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; do sleep 0.5; done
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
    -cp target/microemulator.jar:target/classes org.microemu.app.Main main.NTG2MIDlet
