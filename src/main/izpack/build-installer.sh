#!/usr/bin/env bash
# Builds the installer target/elba-setup.jar with IzPack 4.3.5's compiler; Maven runs it in the
# package phase, after the project jar and its libraries (target/installer-lib) are in place.
# The compiler finds its home only as standalone-compiler.jar, and on this JDK it needs the
# Pack200 stand-in (stubs/jdk) patched into java.base.
# Usage: build-installer.sh <project root>
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/pack200-shim"
javac -d "$t/pack200-shim" --patch-module java.base="$base/stubs/jdk" "$base/stubs/jdk/java/util/jar/Pack200.java"
cd "$base"
java --patch-module java.base="$t/pack200-shim" -jar "$t/izpack/standalone-compiler.jar" \
    src/main/izpack/install.xml -b . -o target/elba-setup.jar -k standard
