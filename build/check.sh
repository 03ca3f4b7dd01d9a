#!/usr/bin/env bash
# Developer check, outside Maven: compiles the .java files under the given folders (with the rest of
# src/main/java and stubs/ on the source path) into its own output folder, and regenerates R into it.
# Usage: NAME=part bash build/check.sh src/main/java/com/nornetec stubs/org ...  (errors: /tmp/check-NAME/errors.txt)
set -u
cd "$(dirname "$0")/.."
out=/tmp/check-${NAME:-all}
rm -rf "$out" && mkdir -p "$out/classes" "$out/r"
R_OUT="$out/r" AP_OUT="$out/res.ap_" bash build/resources.sh > "$out/aapt.txt" 2>&1 || { echo "aapt failed:"; cat "$out/aapt.txt"; exit 1; }
find "$@" -name '*.java' > "$out/files.txt"
find "$out/r" -name '*.java' >> "$out/files.txt"
javac -nowarn -Xmaxerrs 20000 -encoding UTF-8 --release 8 -proc:none -d "$out/classes" \
  -cp "target/classes:$(cat target/classpath.txt)" -sourcepath "src/main/java:stubs" @"$out/files.txt" > "$out/errors.txt" 2>&1
echo "exit $? ; $(grep -c ': error:' "$out/errors.txt") errors in $out/errors.txt"
