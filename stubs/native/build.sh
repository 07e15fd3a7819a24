#!/bin/bash
# Stand-in for the app's native libraries c++_shared, marsxlog and cgat-lib (Android builds only):
# build.sh <dir> compiles empty.c into empty lib<name>.so files for this host, so that the app's
# System.loadLibrary(..) calls succeed (surefire's -Djava.library.path points at <dir>).
# None of them has a native method that the app calls.
set -euo pipefail
D=$1
rm -rf "$D"; mkdir -p "$D"
for n in c++_shared marsxlog cgat-lib; do
  gcc -shared -fPIC -o "$D/lib$n.so" "$(dirname "$0")/empty.c"
done
echo "native-stubs: $(ls "$D"/*.so | xargs -n1 basename | tr '\n' ' ')"
