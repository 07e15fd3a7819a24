#!/bin/bash
# include-sources.sh <src/main/java> <excluded-sources.txt> <dest>
# Fills <dest> with links to every source file of <src/main/java> except those listed (one path
# relative to src/main/java a line; # comments) in excluded-sources.txt: the first-commit files
# that do not compile yet. The build compiles <dest>.
set -euo pipefail
SRC=$(cd "$1" && pwd); LIST=$2; DEST=$3
rm -rf "$DEST"; mkdir -p "$DEST"
declare -A skip=()
if [ -f "$LIST" ]; then
  while IFS= read -r l; do l=${l%%#*}; l=${l// /}; [ -n "$l" ] && skip[$l]=1; done < "$LIST"
fi
n=0
while IFS= read -r f; do
  r=${f#$SRC/}
  [ -n "${skip[$r]:-}" ] && continue
  mkdir -p "$DEST/$(dirname "$r")"; ln -s "$f" "$DEST/$r"; n=$((n+1))
done < <(find "$SRC" -type f \( -name '*.kt' -o -name '*.java' \))
echo "include-sources: $n files, ${#skip[@]} left out"
