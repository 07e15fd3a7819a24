#!/bin/bash
# Runs in generate-sources (exec-maven-plugin).
# Args: <src/main dir> <app target dir> <exploded AARs dir> <android-all jar> <AarResFix.java>
# 1) Debian aapt: R.java for the app + every library package, and the resource apk for Robolectric
# 2) com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$1; T=$2; A=$3; ANDROID_ALL=$4; FIX=$5
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f $FW ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
t0=$(date +%s%N)

# resources: app first (wins), then each AAR's res/
RES=(); [ -d "$B/res" ] && RES=(-S "$B/res")
PKGS=()
for d in "$A"/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  # a library needs its own R class when it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
# the maker's widget libraries in src/main/java read their own R
PKGS+=(com.zenlator.actionbar com.zenlator.edititem com.zenlator.settingsitem com.zenlator.urlimageview)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=(); [ -d "$B/assets" ] && ASSETS=(-A "$B/assets")
rm -rf "$GEN"; mkdir -p "$GEN"
# the "merged" manifest = our hand-merged one (no manifest merger without the Android SDK)
cp "$B/AndroidManifest.xml" "$T/AndroidManifest.xml"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$T/AndroidManifest.xml" -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" -F "$T/resources.ap_" --extra-packages "$EXTRA"
{ set +x; } 2>/dev/null
# styleable attrs that aapt1 could not know (android:lStar...) go back into R.java with SDK 35 ids
java "$FIX" rjava "$A/dropped-android-attrs.txt" "$ANDROID_ALL" "$GEN"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$T/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/AndroidManifest.xml" | head -1)
PROPS
echo "android-prepare: ${#PKGS[@]} library R packages, $(( ($(date +%s%N)-t0)/1000000 )) ms"
