#!/usr/bin/env bash
# Start: builds the example app with Gradle and the Android Gradle Plugin, which load the plugin and the
# processor, on the Android SDK stand-in of stubs/.
set -euo pipefail
cd "$(dirname "$0")"
[ -f ~/.m2/repository/com/teldafen/analysis/1.0/analysis-1.0.jar ] || (cd .. && mvn -B install)
python3 ../stubs/android_sdk.py sdk
echo "sdk.dir=$PWD/sdk" > local.properties
ANDROID_SDK_HOME="$PWD/build" gradle --console=plain assembleDebug
