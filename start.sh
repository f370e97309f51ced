#!/usr/bin/env bash
# Builds the MIDlet, starts the stand-in server on loopback and opens the game in a MicroEmulator
# window (under Xvfb when there is no display).
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
java stubs/server/standin/StandInServer.java &
server=$!
trap 'kill $server' EXIT
run=(java -cp "$(cat target/emulator.classpath):target/quiz-midlet-2.1.jar" org.microemu.app.Main --resizableDevice 240 320
     --propertiesjad game.jad --appclassloader system com.rennovel.game.PiPoOnline)
if [ -z "${DISPLAY:-}" ]; then
    command -v xvfb-run >/dev/null || { apt-get update -qq && apt-get install -y -qq xvfb; }
    xvfb-run -a -s "-screen 0 1024x768x24" "${run[@]}"
else
    "${run[@]}"
fi
