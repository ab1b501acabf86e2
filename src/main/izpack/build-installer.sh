#!/usr/bin/env bash
# Builds the installer target/elba-setup.jar with IzPack 4.3.5's compiler; Maven runs it in the
# package phase, after the project jar and its libraries (target/installer-lib) are in place.
# The compiler finds its home only as standalone-compiler.jar, and on this JDK it needs the
# Pack200 stand-in (stubs/jdk) patched into java.base. The uninstaller skeleton that IzPack
# copies into every installation (lib/uninstaller.jar) is IzPack's own with ElbaUninstaller as
# its main class and the link tool's resources; it is found ahead of the compiler's own copy.
# Usage: build-installer.sh <project root>
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/pack200-shim"
javac -d "$t/pack200-shim" --patch-module java.base="$base/stubs/jdk" "$base/stubs/jdk/java/util/jar/Pack200.java"
skel="$t/uninstaller-skeleton"
rm -rf "$skel" && mkdir -p "$skel/add/res"
(cd "$skel" && jar xf "$t/izpack/standalone-compiler.jar" lib/uninstaller.jar)
cp "$base/src/main/izpack/shortcutSpec.xml" "$skel/add/res/shortcutSpec.xml"
cp "$base/src/main/izpack/UninstallHeader.png" "$skel/add/UninstallHeader.png"
# IzPack's Unix_Shortcut (the link tool on Linux) reads the install data and its resources
(cd "$skel/add" && jar xf "$t/izpack/standalone-compiler.jar" com/izforge/izpack/installer/AutomatedInstallData.class \
    com/izforge/izpack/installer/ResourceManager.class com/izforge/izpack/installer/ResourceNotFoundException.class \
    com/izforge/izpack/installer/UninstallData.class)
jar --update --file "$skel/lib/uninstaller.jar" --main-class at.cyveto.izpack.uninstaller.ElbaUninstaller -C "$skel/add" .
cd "$base"
java --patch-module java.base="$t/pack200-shim" -cp "$skel:$t/izpack/standalone-compiler.jar" \
    com.izforge.izpack.compiler.Compiler src/main/izpack/install.xml -b . -o target/elba-setup.jar -k standard
