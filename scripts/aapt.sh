#!/usr/bin/env bash
# Unpacks the support AARs (their classes join target/classes), then runs Debian's aapt once:
# R for re.notifica and every AAR package, the resource table with the host app's test assets,
# and the config Robolectric reads.
# Usage: aapt.sh <basedir> <target dir> <framework-res.apk>
set -euo pipefail
B=$1; T=$2; FRAMEWORK=$3
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
cd "$T/aar"
pkgs=(); res=()
for f in *.aar; do
    d=${f%.aar}
    rm -rf "$d"; unzip -qo "$f" -d "$d"; unzip -qo "$d/classes.jar" -d "$T/classes"
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
rm -rf "$T/classes/META-INF"
aapt package -f -m --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${res[@]}" -A "$B/src/test/assets" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
    "$T/resources.ap_" "$B/src/main/AndroidManifest.xml" "$B/src/test/assets" \
    > "$T/test-classes/com/android/tools/test_config.properties"
