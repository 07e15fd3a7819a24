#!/bin/bash
# explode-aars.sh <dir with *.aar> <classes dest> [AarResFix.java]
# Explodes each X.aar into X/, unzips X/classes.jar + X/libs/*.jar into <classes dest>,
# and (when AarResFix.java is given) rewrites the exploded res/ so Debian's aapt (v1) accepts it.
set -euo pipefail
A=$1; DEST=$2; FIX=${3:-}
FW=/usr/share/android-framework-res/framework-res.apk
t0=$(date +%s%N)
mkdir -p "$DEST"
FRESH=
for a in "$A"/*.aar; do
  [ -f "$a" ] || continue
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"; FRESH=1
  fi
done
for d in "$A"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$DEST"; fi
  done
done
if [ -n "$FIX" ] && { [ -n "$FRESH" ] || [ ! -f "$A/.aapt1-fixed" ]; }; then
  command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
  # public android:attr names known to Debian's framework-res (API 29)
  aapt dump resources "$FW" | grep 'spec resource 0x[0-9a-f]* android:attr/' | grep 'flags=0x40000000' \
    | sed 's/.*android:attr\/\([A-Za-z0-9_]*\).*/\1/' | sort -u > "$A/framework-attrs.txt"
  shopt -s nullglob
  RES=("$A"/*/res)
  java "$FIX" res "$A/dropped-android-attrs.txt" "$A/framework-attrs.txt" "${RES[@]}"
  touch "$A/.aapt1-fixed"
fi
echo "explode-aars: $(ls -d "$A"/*/ | wc -l) AARs in $(( ($(date +%s%N)-t0)/1000000 )) ms"
