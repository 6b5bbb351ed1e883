#!/bin/bash
# Build helper (not app code): unpacks the AARs that Maven copied into target/,
# makes R with Debian's aapt and tells Robolectric where the compiled resources are.
set -e
cd "$(dirname "$0")/../.."
T=${1:-target}
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-x
pkgs=()
res=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar-x/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && unzip -qo "../../../$a"); fi
  [ -f "$d/classes.jar" ] && (cd $T/classes && unzip -qo "../aar-x/$n/classes.jar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in $T/test-aars/*.aar; do
  d=$T/aar-x/test-$(basename "$a" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; (cd "$d" && unzip -qo "../../../$a"); fi
  (cd $T/test-classes && unzip -qo "../aar-x/$(basename "$d")/classes.jar")
done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
mkdir -p $T/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
