#!/usr/bin/env bash
# Stands in for a finished earlier installation (5.5.0 R00000, made without links), which a new
# installation here can't reach: it ends at the encryption of stdpar.properties (hidden cipher).
# Lays out what the uninstaller and an update read: the program files, the launcher (elba5.exe,
# on Windows the same file as ELBA5.exe), the version in properties/config.properties.defaults,
# the data directory daten/ with properties/config.properties (DB_PATH as UpdateConfigPropsAction
# writes it) and the database daten/db/elba5.db, UninstallerData/installvariables.properties
# (also under the literal name "\UninstallerData\installvariables.properties" that an update
# reads off Windows) and UninstallerData/uninstaller.jar with what IzPack's unpacker writes into
# it (skeleton, jars, langpacks, install.log, executables, listeners).
# Usage (after mvn -B verify): layout-install.sh "Do Not Install <name>" [deu|eng]
set -euo pipefail
d="$(mkdir -p "$1" && cd "$1" && pwd)"
lang="${2:-deu}"
root="$(cd "$(dirname "$0")/../../../.." && pwd)"
t="$root/target"
work="$(mktemp -d)/jar" && mkdir -p "$work"
mkdir -p "$d/UninstallerData" "$d/daten/db" "$d/daten/properties" "$d/properties"
cp -r "$root/src/main/izpack/files/." "$d/"
touch "$d/ELBA5.exe" "$d/elba5.exe" "$d/daten/db/elba5.db"
sed -i 's/^VERSION=.*/VERSION=5500/; s/^SUBVERSION=.*/SUBVERSION=R00000/' "$d/properties/config.properties.defaults"
echo "DB_PATH=$d/daten/db/elba5.db" > "$d/daten/properties/config.properties"
cat > "$d/UninstallerData/installvariables.properties" <<PROPS
PRODUCT_NAME=Elba
PRODUCT_TYPE=Elba
INSTALL_PATH=$d
VARDAT_PATH=$d/daten
DB_PATH=$d/daten/db
FOR_ALL_USERS=1
IS_MULTIUSER_INSTALLATION=false
PROPS
cp "$d/UninstallerData/installvariables.properties" "$d/\UninstallerData\installvariables.properties"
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
echo "$d"
