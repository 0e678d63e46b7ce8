#!/bin/sh
# Makes R.java and the resource table (target/resources.ap_) with Debian's aapt, over the project's res and the
# res of every unpacked AAR (target/aar/*/res); run by Maven in generate-sources.
set -e
cd "$(dirname "$0")/.."
S=""; P=""; A=""
[ -d src/main/assets ] && A="-A src/main/assets"
for d in target/aar/*/; do
  [ -d "$d/res" ] && S="$S -S $d/res"
  [ -f "$d/AndroidManifest.xml" ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
# aapt 1 knows ids as <item type="id" name=".."/> only; newer AARs (lifecycle 2.3, savedstate 1.1) write <id name=".."/>
sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/' target/aar/*/res/values/values.xml
mkdir -p target/generated-sources/r
exec aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "${P#:}"
