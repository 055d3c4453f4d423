#!/bin/bash
# The Android steps Maven can't do, run by exec-maven-plugin in generate-sources (see pom.xml):
#  - installs Debian's aapt + android-framework-res if missing (root, apt-get);
#  - unzips every AAR that maven-dependency-plugin copied to target/aar, and puts each one's
#    classes.jar (+ libs/*.jar) into target/classes, so kotlinc, javac and surefire all see them;
#  - aapt: app res + every AAR's res -> target/resources.ap_ and R.java for the app package and
#    every library package (--extra-packages), all with the same merged ids;
#  - writes Robolectric's com/android/tools/test_config.properties into target/test-classes.
set -euo pipefail
cd "$(dirname "$0")"
APP_PKG=${1:?usage: android-res.sh <app package>}
FW=/usr/share/android-framework-res/framework-res.apk
T=$PWD/target

if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-res: installing aapt + android-framework-res (Debian)"
  export DEBIAN_FRONTEND=noninteractive
  apt-get install -y -q --no-install-recommends aapt android-framework-res >/dev/null ||
    { apt-get update -q >/dev/null && apt-get install -y -q --no-install-recommends aapt android-framework-res >/dev/null; }
fi

mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in $(find "$T/aar" -name '*.aar' | sort); do
  d=${a%.aar}; m=$d/AndroidManifest.xml
  [ -f "$m" ] || unzip -q -o "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
  done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  if [ -s "$d/R.txt" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
done
pkgs+=(cn.sinata.xldutils_kotlin)  # the maker's util library keeps its own R class
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$FW" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
