#!/usr/bin/env bash
# Lays out an install directory as the installer leaves it (its location panels accept only
# Windows paths, so on Linux the installer itself stops before it installs): the program files,
# UninstallerData/installvariables.properties and UninstallerData/uninstaller.jar with what
# IzPack's unpacker writes into it (skeleton, jars, langpacks, install.log, executables, listeners).
# Usage (after mvn -B verify): layout-install.sh <install dir> [deu|eng]
set -euo pipefail
d="$(mkdir -p "$1" && cd "$1" && pwd)"
lang="${2:-deu}"
root="$(cd "$(dirname "$0")/../../../.." && pwd)"
t="$root/target"
work="$(mktemp -d)/jar" && mkdir -p "$work"
mkdir -p "$d/UninstallerData" "$d/daten/db" "$d/properties"
cp -r "$root/src/main/izpack/files/." "$d/"
touch "$d/ELBA5.exe" "$d/daten/db/elba5.db"
(cd "$work" && unzip -qo "$t/uninstaller-skeleton/lib/uninstaller.jar" \
  && for j in "$t/elba-installer.jar" "$t"/installer-lib/{log4j,commons-lang,commons-io,commons-collections,commons-codec,jna,jna-platform}.jar; do
       unzip -qo "$j" -x 'META-INF/*'; done \
  && unzip -p "$t/izpack/standalone-compiler.jar" "bin/langpacks/installer/$lang.xml" > langpack.xml \
  && cp "$root/src/main/izpack/CustomLangpack.xml_$lang" customlangpack.xml \
  && (cd "$d" && find . -type f ! -path './UninstallerData/*' | sed "s#^\.#$d#") | sed "1i $d" > install.log \
  && java "$root/src/main/izpack/layout/UninstallEntries.java" . \
  && mv META-INF/MANIFEST.MF ../MANIFEST.MF && rm -rf META-INF \
  && jar cfm "$d/UninstallerData/uninstaller.jar" ../MANIFEST.MF .)
rm -rf "$(dirname "$work")"
cat > "$d/UninstallerData/installvariables.properties" <<PROPS
PRODUCT_NAME=Elba
PRODUCT_TYPE=Elba
INSTALL_PATH=$d
VARDAT_PATH=$d/daten
DB_PATH=$d/daten/db
FOR_ALL_USERS=1
IS_MULTIUSER_INSTALLATION=false
PROPS
echo "$d"
