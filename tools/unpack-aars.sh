#!/usr/bin/env bash
# Build step: Maven puts no AAR on a class path. Each AAR copied to target/aar/{main,test} is
# unzipped: its classes.jar (and libs/*.jar) go into target/classes (kept apart in
# target/aar-classes; test-only AARs into target/test-classes), its res/ into target/aar-res/<name> for aapt, and its package name into
# target/aar-packages. ARouter's api has its android.support names rewritten to AndroidX.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-classes $T/classes $T/test-classes $T/aar-res $T/aar-x
: > $T/aar-packages
java tools/RewriteSupport.java $T/arouter/arouter-compiler-1.5.2.jar $T/arouter/arouter-compiler-androidx.jar
unpack() { # aar, classes dir
  local aar=$1 out=$2 name x
  name=$(basename "$aar" .aar)
  x=$T/aar-x/$name
  rm -rf "$x"; mkdir -p "$x"
  unzip -q -o "$aar" -d "$x"
  if [[ $name == arouter-api-* ]]; then
    java tools/RewriteSupport.java "$x/classes.jar" "$x/classes-androidx.jar"
    mv "$x/classes-androidx.jar" "$x/classes.jar"
  fi
  [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  for j in "$x"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$x/res" ] && [ "$out" = "$T/aar-classes" ]; then
    rm -rf "$T/aar-res/$name"; cp -r "$x/res" "$T/aar-res/$name"
    # Two AndroidX resource quirks that Debian's aapt can't read.
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]*")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g'
  fi
  if [ -s "$x/R.txt" ] && [ "$out" = "$T/aar-classes" ]; then
    sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1 >> $T/aar-packages
  fi
}
for a in $(find $T/aar/main -name '*.aar' | sort); do unpack "$a" $T/aar-classes; done
cp -r $T/aar-classes/. $T/classes/
for a in $(find $T/aar/test -name '*.aar' 2>/dev/null | sort); do unpack "$a" $T/test-classes; done
