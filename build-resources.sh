#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources): unzips each AAR that Maven copied to
# target/aars, puts its classes into target/classes, links the app's and the AARs' resources with
# aapt into target/resources.ap_ and generates the libraries' R classes into target/gen (the app's
# own R.java lives in src/main/java and keeps its ids).
set -eu
framework=$1
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/aar $t/gen $t/classes
res=(-S src/main/res)
pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $t/classes -x 'META-INF/*'; fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -F $t/resources.ap_ -J $t/gen "${res[@]}" --extra-packages "$extra"
rm -f $t/gen/com/example/shengwutanzhen/R.java
