#!/usr/bin/env bash
# Resource step (run by Maven in generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes into target/classes, runs Debian's aapt over src/main/res and the
# AARs' res to write the R classes and target/resources.ap_, and writes the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$T"/aars/*.aar; do
  dir="${aar%.aar}"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
for aar in "$T"/test-aars/*.aar; do
  [ -f "$aar" ] && unzip -q -o -j "$aar" classes.jar -d "${aar%.aar}" && unzip -q -o "${aar%.aar}/classes.jar" -d "$T/test-classes"
done
# The project's own packages that read R under their own name (com.lanvonix.abauthenticationkit,
# ctrip.android.http and ctrip.android.imlib keep the R classes of the first commit).
packages+=(com.lanvonix.ablivedetectkit com.ctrip.implus.kit com.ctrip.implus.lib com.ctrip.implus.vendor)
extra=$(IFS=:; echo "${packages[*]}")
R_OUT=${R_OUT:-$T/generated-sources/r}
mkdir -p "$R_OUT"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" -J "$R_OUT" --extra-packages "$extra" -F "${AP_OUT:-$T/resources.ap_}"
# The first commit holds the app's Manifest class (its custom permission) itself.
rm -f "$R_OUT/com/nornetec/android/srm/Manifest.java"
[ -n "${AP_OUT:-}" ] && exit 0
top=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$top/$T/resources.ap_
android_custom_package=com.nornetec.android.srm
PROPS
